package cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.top;

import androidx.lifecycle.LifecycleOwner;

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus;
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.ITopViewUpdateInterface;

/**
 * Feeds the phone top bar from the meeting state: on each meeting info it tells the bar whether
 * this is the first one, starts the duration clock from the meeting's start (seconds, handed on
 * in milliseconds) and shows the access code; the cloud recording's start and stop show or hide
 * the recording mark.
 */
public class MeetingTopViewModel implements IMeetingRtcCtrlCallBack {

    private final LifecycleOwner owner;
    private final IMeetingEngine engine;
    private final KSRTCCallBackAdapter rtcCallBackAdapter = new KSRTCCallBackAdapter();
    private boolean firstMeetingInfo = true;

    public MeetingTopViewModel(LifecycleOwner owner, IMeetingEngine engine) {
        this.owner = owner;
        this.engine = engine;
    }

    public void addDataObserve(ITopViewUpdateInterface view) {
        if (view == null) {
            return;
        }
        DataEngine.INSTANCE.getDataHelper().observeMeetingInfo(owner, bus -> {
            MeetingInfoBus.MeetingInfo info = bus == null ? null : bus.getData();
            if (info == null) {
                return;
            }
            boolean first = firstMeetingInfo;
            firstMeetingInfo = false;
            view.notifyMeetingInfoUpdate(first);
            view.startChronometer(info.getStartTime() * 1000, first);
            if (info.getAccessCode() != null) {
                view.updateAccessCode(info.getAccessCode());
            }
        });
        DataEngine.INSTANCE.getDataHelper().observeYunRecordInfo(owner, bus -> {
            if (bus == null || bus.getEvent() == null) {
                return;
            }
            if ("start.record".equals(bus.getEvent())) {
                view.updateYunRecordTextView(true);
            } else if ("stop.record".equals(bus.getEvent())) {
                view.updateYunRecordTextView(false);
            }
        });
    }

    @Override
    public KSRTCCallBackAdapter getKSRtcCallBackAdapter() {
        return rtcCallBackAdapter;
    }
}
