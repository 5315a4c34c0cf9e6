/*
 * A chat member from a user list: a numeric id, a nickname and a picture address, each with a
 * getter.
 */
package cn.norvavio.yun.meetingbase.bean.chat;

public class ChatUserBean {
    public long userid;
    public String nickname;
    public String pic;

    public long getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }
}
