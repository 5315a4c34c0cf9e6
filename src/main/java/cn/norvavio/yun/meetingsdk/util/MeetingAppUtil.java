package cn.norvavio.yun.meetingsdk.util;

import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

/**
 * App facts the SDK screens pass on to web pages.
 */
public class MeetingAppUtil {

    public static String getChannel() {
        return MeetingSDKApp.getInstance().getChannel();
    }
}
