/*
 * Turns screen sharing on or off, sending a single boolean, on.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestRtcScreenSwitch extends RequestCommonCommand<RequestRtcScreenSwitch.ArgsBean> implements Serializable {
    { command = "rtc.screen.switch"; }

    public static class ArgsBean implements Serializable {
        public boolean on;
    }
}
