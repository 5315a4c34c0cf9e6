package cn.norvavio.yun.meetingbase.bean.chat;

public class ChatUserBean {
    public String userid;
    public String nickname;
    public String pic;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }
}
