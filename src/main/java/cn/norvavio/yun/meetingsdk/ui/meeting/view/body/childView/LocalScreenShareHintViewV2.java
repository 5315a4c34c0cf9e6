/*
 * Second version of the local screen-share hint layer. It adds a stop button that sends a
 * screen-leave request over the engine's web-socket control. A long press on the hint container
 * opens screen-share content, as in the first version. Meeting data and socket control are fetched
 * from the engine on each call and are null while no engine is set, so every action degrades to
 * doing nothing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ICustomView;

/**
 * Description:V2版本的本地屏幕共享提示布局
 */
public class LocalScreenShareHintViewV2 extends ICustomView {
    private IMeetingEngine engine;
    private FrameLayout stopIcon;

    public LocalScreenShareHintViewV2(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_layer_video_local_screen_share_hint_v2;
    }

    public MeetingDataBase getMeetingData() {
        return engine != null ? engine.getMeetingData() : null;
    }

    public IMeetingWSSCtrl getMeetingWssCtrl() {
        return engine != null ? engine.getWebSocketCtrl() : null;
    }

    @Override
    public void initViews(View view) {
        stopIcon = view.findViewById(R.id.fl_button_container);
        // A tap sends a screen-leave request. Nothing is sent when no engine or socket control is
        // available.
        stopIcon.setOnClickListener(view1 -> {
            if (getMeetingWssCtrl() != null) {
                getMeetingWssCtrl().sendRequestRtcScreenLeave();
            }
        });
        // The long press is consumed only when an engine exists, and it then shows content for a
        // MeetingShareBean built with 2.
        view.findViewById(R.id.v_local_sharing_screen_hint_container).setOnLongClickListener(v -> {
            if (engine != null) {
                engine.showContentForScreen(new MeetingShareBean(2), getContext());
                return true;
            }
            return false;
        });
    }

    /**
     * 判断本地是否正在共享屏幕
     */
    public boolean isLocalSharingScreen() {
        // True only when data exists, a screen share exists, and the local user is the sharer. For
        // example, with no engine getMeetingData returns null, so the result is false.
        return !(getMeetingData() == null || !getMeetingData().hasMeetingShareScreen() || !getMeetingData().isLocalSharingScreen());
    }

    public LocalScreenShareHintViewV2 setEngine(IMeetingEngine engine) {
        this.engine = engine;
        return this;
    }

    public LocalScreenShareHintViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalScreenShareHintViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LocalScreenShareHintViewV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
