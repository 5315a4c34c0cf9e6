package cn.norvavio.yun.meeting.common.bean.rtc;

import java.io.Serializable;

/**
 * The RTC local access point the meeting server hands out with the RTC token; passed as is to the
 * RTC engine when joining a channel.
 */
public class LocalAccessPoint implements Serializable {
}
