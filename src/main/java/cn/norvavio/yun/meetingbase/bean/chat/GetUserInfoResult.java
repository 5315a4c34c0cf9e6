/*
 * One user's profile. The constructor fills both picture fields from the same argument, and
 * getNike reads the name under another name.
 */
package cn.norvavio.yun.meetingbase.bean.chat;

/**
 * A user's public profile.
 */
public class GetUserInfoResult implements java.io.Serializable {
    public String userID;
    public String name;
    public String avatar;
    public String avatar_url;
    public boolean is_company_account;
    public String company_logo;

    public GetUserInfoResult(String avatar, String name, String userID) {
        this.avatar = avatar;
        // Starts equal to avatar, so either field yields the picture for objects built here.
        this.avatar_url = avatar;
        this.name = name;
        this.userID = userID;
    }

    public String getNike() {
        return name;
    }
}
