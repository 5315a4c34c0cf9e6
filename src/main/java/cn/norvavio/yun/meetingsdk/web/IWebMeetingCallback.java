/*
 * Declares the services the H5 page asks of the native host, without an Activity parameter, unlike
 * IMeetingCallback. They cover status bar, orientation and screen-on control, permission checks,
 * image loading, foreground service, minimising, sharing, payment, scanning, login and logout, and
 * free-form events. Several members are marked @Deprecated and sit beside their replacements, such
 * as meetingMinimized(long) beside meetingMinimized(String). Optional members default to doing
 * nothing, returning false, or returning an empty string.
 */
package cn.norvavio.yun.meetingsdk.web;

import android.app.Service;
import android.widget.ImageView;

import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingsdk.bean.EnterMeetingStateBean;
import cn.norvavio.yun.meetingsdk.bean.PublicAgreementBean;

import java.util.HashMap;

/**
 * 此回调针对于H5的请求处理
 *
 */
public interface IWebMeetingCallback {
    @Deprecated
    boolean confirmExitMeeting(Runnable callback);

    String getRtcNativeLibraryDir();

    /**
     * 如果是在会中，调用此方法则会最小化会议
     */
    void meetingMinimized(String url);

    @Deprecated
    void meetingMinimized(long shareCode);

    boolean isMeetingMinimized();

    boolean startForeground(Service service);

    /**
     *
     * 必须在UI线程中调用
     */
    void setStatusBarColor(String color, boolean lightMode);

    void loadImage(String url, ImageView view, int resolveId);

    @Deprecated
    void onWebMeetingExit();

    @Deprecated
    void setStatusBarVisible(boolean visible);

    /**
     * 离开会议或者退出会议
     */
    void leaveOrExitMeeting();

    void logout();

    boolean checkSelfPermission(String permission, int requestCode, boolean showExplain);

    void singleShare(ShareLinkBean shareLinkBean, String url);

    void openPaymentPage();

    boolean onEvent(String id, HashMap<String, Object> params);

    void joinMeetingSuccess(String uiqCode);

    void scanCode();

    void setScreenOrientation(int orientation);

    void keepScreenOn(boolean isKeep);

    /**
     * 非全面屏使用状态栏
     * */
    void setSystemUIFullscreen(boolean isNonSetStatus);

    /**
     * 打开指定的url
     */
    default void openUrl(String url){}

    /**
     * 获取sids
     * */
    default String getWpsSids(){
        // Returns an empty string rather than null when not overridden. The default setWpsSids
        // discards its argument, so a value set through the defaults is never read back here.
        return "";
    };

    /**
     * 设置sid
     * */
    default void setWpsSids(String sids){
    }

    default void notifyProtocolUpdate(PublicAgreementBean publicAgreementBean){};

    default void callBackEnterMeetingState(EnterMeetingStateBean stateBean){
    }

    default void openLogOutDialog(){}

    default void openAccountSwitchDialog(){}

    /**
     * 会控获取是否关闭会中界面
     * */
    default boolean isDisableInMeeting(){return false;}

    /**
     * 隐私协议模板
     * */
    default void forPrivacyProtocolPage(){

    }

    /**
     * 用户协议模板
     * */
    default void forProtocolPage(){

    }

    /**
     * 登录账号
     * */
    default void loginOtherAccount(){}

    /**
     * Without an override this ignores count and reports false.
     */
    default boolean logoutOneAccount(int count){return false;}
}
