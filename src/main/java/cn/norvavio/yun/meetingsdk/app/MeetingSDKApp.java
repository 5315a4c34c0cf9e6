package cn.norvavio.yun.meetingsdk.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.net.http.interceptor.PrivatizationInterceptor;
import cn.norvavio.yun.meetingbase.net.http.HttpRequest;
import cn.norvavio.yun.meetingbase.net.http.bean.HttpInItParams;
import cn.norvavio.yun.meetingbase.bean.chat.GetUserInfoResult;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.DeviceUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.bean.EnterMeetingStateBean;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.MeetingCallBackManager;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.ui.home.manager.config.SDKConfigManager;
import cn.norvavio.yun.meetingsdk.util.MeetingUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IMeetingCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide state of the meeting SDK: the application context, the channel the host names,
 * the session and the meeting the meeting screen shows.
 */
public class MeetingSDKApp {
    private static final String TAG = "MeetingSDKApp";
    private static final MeetingSDKApp INSTANCE = new MeetingSDKApp();

    private Context context;
    private String channel = "";
    private String wpsSid = "";
    private String meetingUA = "";
    private String meetingUrl = "";
    private String accessCode = "";
    private String linkId = "";
    /** the signed-in account's name and avatar, shown outside a meeting */
    private String accountName = "";
    private String accountAvatar = "";
    private String accountUserId = "";
    /** the sessions signed in on this client; this build holds the one the meeting screen was given */
    private final MutableLiveData<List<String>> wpsSids = new MutableLiveData<>(Collections.emptyList());
    private IFragmentCallback fragmentCallback;
    private TVDeviceInfoBean.DataBean tvDeviceInfo;
    private final List<TVDeviceInfoBean.DataBean> linkedTVDevices = new ArrayList<>();

    public static MeetingSDKApp getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext) {
        this.context = appContext;
        // the meeting HTTP client, with the encrypted private-deployment transport for the host tags that ask for it
        HttpInItParams httpParams = new HttpInItParams();
        httpParams.interceptors = Collections.singletonList(new PrivatizationInterceptor());
        HttpRequest.init(httpParams);
    }

    public Context getContext() {
        return context != null ? context : AppUtil.getApp();
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * A screen at least 600dp wide on its short side counts as a pad.
     */
    public boolean isPad() {
        Context ctx = getContext();
        return ctx != null && ctx.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTV() {
        return AppUtil.isTV();
    }

    /**
     * Whether the SDK runs as the meeting's own app (own accounts, about page, self update)
     * rather than inside a host app through KMeeting.init. This build has only the embedded
     * entry.
     */
    public boolean isKMeeting() {
        return false;
    }

    public boolean isInMeeting() {
        return KMeeting.getInstance().isInMeeting();
    }

    public String getWpsSid() {
        return wpsSid;
    }

    public void setWpsSid(String wpsSid) {
        this.wpsSid = wpsSid;
        wpsSids.postValue(wpsSid == null || wpsSid.isEmpty() ? Collections.emptyList() : Collections.singletonList(wpsSid));
    }

    public String getMeetingUA() {
        return meetingUA;
    }

    public void setMeetingUA(String meetingUA) {
        this.meetingUA = meetingUA;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }

    public void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    /**
     * This client's user id in the meeting it is in, as the meeting state store keeps it.
     */
    public String getLocalUserId() {
        return DataEngine.INSTANCE.getDataHelper().getLocalUserId();
    }

    /**
     * The account this client is signed in with, as the meeting server names it in the meeting
     * it is in; empty outside a meeting.
     */
    public String getWpsUserId() {
        long wpsUserId = DataEngine.INSTANCE.getDataHelper().getLocalWpsUserId();
        return wpsUserId > 0 ? String.valueOf(wpsUserId) : "";
    }

    /**
     * The name and avatar of this client's user, as the meeting it is in shows them, or else (or
     * outside a meeting) as the account has them.
     */
    public String getUserName() {
        String name = isInMeeting() ? DataEngine.INSTANCE.getDataHelper().getLocalUserValue().getName() : null;
        return name == null || name.isEmpty() ? accountName : name;
    }

    public String getUserAvatar() {
        String avatar = isInMeeting() ? DataEngine.INSTANCE.getDataHelper().getLocalUserValue().getPictureUrl() : null;
        return avatar == null || avatar.isEmpty() ? accountAvatar : avatar;
    }

    public void setAccount(String name, String avatar) {
        accountName = name == null ? "" : name;
        accountAvatar = avatar == null ? "" : avatar;
    }

    public void setAccountUserId(String userId) {
        accountUserId = userId == null ? "" : userId;
    }

    /** The signed-in account's name, avatar and id, as the personal pages show them. */
    public GetUserInfoResult createUserDetailInfo() {
        return new GetUserInfoResult(getUserAvatar(), getUserName(), accountUserId);
    }

    /** How many accounts are signed in on this client. */
    public int getUserAccountNum() {
        return MeetingUtil.transWpsSidCount(wpsSids.getValue());
    }

    public void observerWpsSids(LifecycleOwner owner, Observer<List<String>> observer) {
        wpsSids.observe(owner, observer);
    }

    /** The company of the signed-in account; none for a personal account (see getCompanyId). */
    public String getCompanyName() {
        return "";
    }

    /**
     * The company of the signed-in account; 0 for a personal account, which this build's sign-in
     * (by auth code, with no account profile) always gives.
     */
    public int getCompanyId() {
        return 0;
    }

    /** Whether the signed-in account belongs to a company. */
    public boolean isCorpAccount() {
        return getCompanyId() > 0;
    }

    /** How many people a meeting may have, as the SDK configuration says; below 0 no limit. */
    public long getWpsPlusMeetingMaxMember() {
        return SDKConfigManager.getInstance().getMeetingUserCountLimit();
    }

    /** How many minutes a meeting may last on the account's plan; 0 or below no limit (none is named here). */
    public long getWpsPlusMeetingMaxDuration() {
        return 0;
    }

    /**
     * Asks the host, through the open meeting screen, to sign the user out.
     */
    public void requestLogout() {
        IWebMeetingCallback client = getClientCallback();
        if (client != null) {
            client.logout();
        }
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getDeviceId() {
        return DeviceUtil.getDeviceId(getContext());
    }

    /**
     * The web meeting of the open meeting screen, which does the page's requests.
     */
    public IWebMeetingCallback getClientCallback() {
        return WebMeetingWrapManager.getInstance().getWebMeetingWrap();
    }

    public IFragmentCallback getFragmentCallback() {
        return fragmentCallback;
    }

    public void setFragmentCallback(IFragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * The TV device this phone last heard from on the TV link.
     */
    public TVDeviceInfoBean.DataBean getTVDeviceInfo() {
        return tvDeviceInfo;
    }

    public void setTVDeviceInfo(TVDeviceInfoBean.DataBean tvDeviceInfo) {
        this.tvDeviceInfo = tvDeviceInfo;
    }

    /**
     * The TV devices linked to this phone; the TV link adds and removes them in place.
     */
    public List<TVDeviceInfoBean.DataBean> getLinkedTVDevices() {
        return linkedTVDevices;
    }

    /**
     * Tells the host why a meeting could not be entered.
     */
    public void callBackEnterMeetingFailState(int code, String msg) {
        LogUtil.d(TAG, "callBackEnterMeetingFailState code = " + code + " msg = " + msg);
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.callBackEnterMeetingState(new EnterMeetingStateBean(code, msg));
        }
    }

    /**
     * Forgets the meeting that was shown, once it is left.
     */
    public void clearMeetingData() {
        meetingUrl = "";
        accessCode = "";
        linkId = "";
    }
}
