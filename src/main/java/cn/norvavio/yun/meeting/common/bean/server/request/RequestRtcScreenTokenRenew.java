/*
 * Renews the screen-share token. Its argument type is the ArgsBean of the main RTC token renewal,
 * so both send the same fields.
 */
package cn.norvavio.yun.meeting.common.bean.server.request;

import java.io.Serializable;

public class RequestRtcScreenTokenRenew extends RequestCommonCommand<RequestRtcTokenRenew.ArgsBean> implements Serializable {
    { command = "rtc.screen.token.renew"; }

    public static class ArgsBean extends RequestRtcTokenRenew.ArgsBean implements Serializable {
    }
}
