/*
 * Joins the screen-share RTC channel. args is typed as the leave request's ArgsBean, which this
 * class's own ArgsBean only subclasses, so either fits.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestRtcScreenJoin extends RequestCommonCommand<RequestRtcScreenLeave.ArgsBean> implements Serializable {
    { command = "rtc.screen.join"; }

    public static class ArgsBean extends RequestRtcScreenLeave.ArgsBean implements Serializable {
    }
}
