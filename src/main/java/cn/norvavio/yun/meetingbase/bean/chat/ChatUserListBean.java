/*
 * A user-list answer: a result string plus the listed chat users.
 */
package cn.norvavio.yun.meetingbase.bean.chat;

import java.util.List;

public class ChatUserListBean {
    public String result;
    public List<ChatUserBean> users;
}
