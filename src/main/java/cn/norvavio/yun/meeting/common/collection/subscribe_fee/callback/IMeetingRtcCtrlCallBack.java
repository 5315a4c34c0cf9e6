package cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback;

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;

/**
 * A listener of the meeting's RTC controller: it hands over the RTC event adapter whose events it
 * wants.
 */
public interface IMeetingRtcCtrlCallBack {

    KSRTCCallBackAdapter getKSRtcCallBackAdapter();
}
