package cn.norvavio.yun.meetingsdk;

import android.app.PendingIntent;
import android.content.Context;

import cn.norvavio.yun.meetingsdk.kit.StartHelper;

/**
 * Entry points a host app calls to initialise the SDK, renew its token and build the notification
 * intent. Meeting-state queries are inherited from IKMeetingBase.
 */
public interface IKMeeting extends IKMeetingBase {

    /**
     * 初始化
     *
     * @param context           上下文
     * @param token             注册所用的token
     * @param kMeetingInitConfig 初始化配置
     * @param initCallBack 初始化的回调
     *
     */
    void init(Context context,
              String token,
              KMeetingInitConfig kMeetingInitConfig,
              IKMeetingCallBack initCallBack);

    /**
     * 初始化
     *
     * @param context           上下文
     * @param token             注册所用的token
     * @param authCode 授权码，不为空时在注册回调后用于登录
     * @param kMeetingInitConfig 初始化配置
     * @param initCallBack 初始化的回调
     *
     */
    void init(Context context,
              String token,
              String authCode,
              KMeetingInitConfig kMeetingInitConfig,
              IKMeetingCallBack initCallBack);

    /**
     * Returns a helper for starting meetings. KMeeting hands out a new instance on every call.
     */
    StartHelper getStartHelper();

    /**
     * token续租
     *
     * @param newToken 传入新的token
     */
    void renewToken(String newToken);

    /**
     * 获取点击通知栏时跳转会议页面的PendingIntent
     *
     * @param context 上下文
     * @return context为空时返回null
     */
    PendingIntent getPendingIntent(Context context);
}
