package cn.norvavio.yun.meetingsdk.bean.user;

import java.io.Serializable;

/**
 * The signed-in user's account as the meeting server gives it.
 */
public class AccountInfo implements Serializable {
    public long userid;
    public String nickname;
    public String avatar_url;
    public boolean is_company_account;
    public String company_logo;
}
