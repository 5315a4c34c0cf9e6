/*
 * Declares the app-level hooks that the meeting SDK calls with the current Activity. They cover
 * the meeting lifecycle (create, resume, pause, destroy, start, join, leave), minimising, sharing,
 * payment, scanning, login and logout, protocol pages, and free-form events through onEvent.
 * Optional hooks are default methods that do nothing or return a neutral value (false, or an empty
 * string for getWpsSids). An implementer therefore only overrides what it supports.
 */
package cn.norvavio.yun.meetingsdk.web;

import android.app.Activity;
import android.content.Intent;

import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingsdk.bean.EnterMeetingStateBean;
import cn.norvavio.yun.meetingsdk.bean.PublicAgreementBean;

import java.util.HashMap;

public interface IMeetingCallback {

    void leaveOrExitMeeting();

    void joinMeetingSuccess(String uiqCode);

    void meetingMinimized(Activity fromActivity, String url);

    void meetingMinimized(Activity fromActivity, long shareCode);

    void singleShare(Activity activity, ShareLinkBean shareLinkBean, String url);

    void openPaymentPage(Activity activity);

    default void loginSuccess(Activity activity, Intent data){

    }

    default void loginOtherAccount(Activity activity,int count){

    }

    default void callBackEnterMeetingState(EnterMeetingStateBean stateBean){
    }

    /**
     * @param action 扫描回调。
     */
    void scanCode(Activity activity, IMeetingScanCode action);

    boolean onEvent(String id, HashMap<String, Object> params);

    boolean isMeetingMinimized();

    String getRtcNativeLibraryDir();

    void logout(Activity activity);

    /**
     * Without an override this reports false for any count.
     */
    default boolean logoutOneAccount(int count){
        return false;
    }

    /**
     * 获取sids
     * */
    default String getWpsSids(){
        // Returns an empty string, not null, when not overridden. The default setWpsSids below
        // discards its argument, so a value set through the defaults is never returned by this
        // getter.
        return "";
    };

    /**
     * 设置sid
     * */
    default void setWpsSids(String sids){
    }

    /**
     * 在Sharing页面附着window
     * */
    default void onMeetingAttachWindow(){
    }

    default void notifyProtocolUpdate(Activity activity,PublicAgreementBean publicAgreementBean){}

    default void openLogOutDialog(Activity activity){}

    default void openAccountSwitchDialog(Activity activity){}

    /**
     * 会控获取是否关闭会中界面
     * */
    default boolean isDisableInMeeting(){return false;}

    void onStartMeeting(int totalTime,String sid);

    /**
     * 隐私协议模板
     * */
    default void forPrivacyProtocolPage(Activity activity){

    }

    /**
     * 用户协议模板
     * */
    default void forProtocolPage(Activity activity){

    }

    void onMeetingCreate(Activity activity);

    void onMeetingResume(Activity activity);

    void onMeetingPause(Activity activity);

    void onMeetingDestroy();
}
