/*
 * Declares the navigation and meeting-entry operations a host offers to web code. These cover
 * showing web pages or typed fragments in a container, popping the back stack, and exposing the
 * top fragment, the container id and the host activity. They also cover entering a meeting by code
 * or by token. Only two members have defaults: the seven-argument showWebFragment does nothing,
 * and isInMeetingInner reports false.
 */
package cn.norvavio.yun.meetingsdk.web;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public interface IFragmentCallback {

    /**
     * @param titleKey       H5标题中的数据键
     */
    void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey);

    void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey, String pptWebId);

    void showWebFragment(String url, boolean fullScreen, String titleKey);

    void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey, String pptWebId, HashMap<String, Object> extraParams);

    /**
     * Empty default: an implementer that doesn't override this overload makes a call with
     * isSupportHardwareToH5 do nothing at all, so no page is shown.
     */
    default void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey, String pptWebId, HashMap<String, Object> extraParams, boolean isSupportHardwareToH5){

    }

    /**
     * 仅仅展示页面数据
     */
    void showWebFragment(String url);

    void showWebFragment(Bundle bundle);

    void showFragment(int type, String materialName);

    void showFragment(int type, String materialName, Bundle arg);

    void popBackStack();

    /**
     * 统一处理自己拼接的url
     */
    void actualShowMeetingFragment(String meetId, String checkCode, String userId);

    Fragment getTopFragment();

    int getContainerId();

    FragmentActivity getHostActivity();

    void enterMeetingByCode(String uniqCode, String password, Map<String, String> linkParams);

    void enterMeetingByCode(String uniqCode, String password, Map<String, String> linkParams, boolean autoOpen);

    void enterMeetingByToken(String meetId, String meetingToken);

    /**
     * Returns false unless overridden, so no meeting is reported as already joined.
     */
    default boolean isInMeetingInner(String uniqCode, String password){
        return false;
    }
}
