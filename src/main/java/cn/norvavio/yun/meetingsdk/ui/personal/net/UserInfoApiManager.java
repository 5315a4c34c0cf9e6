package cn.norvavio.yun.meetingsdk.ui.personal.net;

import java.io.File;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.meeting.UserIconPicBean;
import cn.norvavio.yun.meetingsdk.bean.user.AccountInfo;

import java.util.Collections;
import java.util.Map;

/**
 * The meeting server's calls about the signed-in user's own profile: the account, and the avatar
 * picture (fetch and upload). Every call carries the session as the wps_sid cookie and this
 * manager's tag, so cancelTag stops them all.
 */
public class UserInfoApiManager {
    private static final UserInfoApiManager INSTANCE = new UserInfoApiManager();
    private static final String HOST_MEETING = "meeting";

    public static UserInfoApiManager getInstance() {
        return INSTANCE;
    }

    private Map<String, String> heads() {
        return Collections.singletonMap("Cookie", "wps_sid=" + MeetingSDKApp.getInstance().getWpsSid());
    }

    public void getAccountInfo(HttpCallback<AccountInfo> callback) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/users/current")
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(this)
                .build()
                .request();
    }

    public void getUserIcon(String userId, HttpCallback<UserIconPicBean> callback) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/users/" + userId + "/avatar")
                .get()
                .heads(heads())
                .addCallback(callback)
                .tag(this)
                .build()
                .request();
    }

    /** Sends the picture file as the user's new avatar; the answer holds its URL. */
    public void uploadUserIcon(String picPath, HttpCallback<UserIconPicBean> callback) {
        new MeetingHttpRequest.Builder()
                .hostTag(HOST_MEETING)
                .api("/api/v3/users/avatar")
                .post()
                .heads(heads())
                .bodyType(RequestParams.BodyType.MULTIPART)
                .files(new File(picPath))
                .addCallback(callback)
                .tag(this)
                .build()
                .request();
    }

    public void cancelTag() {
        MeetingCommonHttpManager.getInstance().cancelTag(this);
    }
}
