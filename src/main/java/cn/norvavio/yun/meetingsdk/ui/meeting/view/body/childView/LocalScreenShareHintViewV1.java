/*
 * Hint layer shown while the local user shares their screen. A long press on the root view asks
 * the engine to show screen-share content, using a MeetingShareBean built with 2. The press is
 * consumed only when setEngine has supplied an engine.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ICustomView;

/**
 * Description:V1版本的本地屏幕共享提示模块
 */
public class LocalScreenShareHintViewV1 extends ICustomView {
    /**
     * Set through setEngine. While it is null, the long press does nothing.
     */
    private IMeetingEngine engine;

    public LocalScreenShareHintViewV1(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_layer_video_local_screen_share_hint_v1;
    }

    @Override
    public void initViews(View view) {
        // Returning false without an engine leaves the long press to other handlers.
        view.setOnLongClickListener(v -> {
            if (engine != null) {
                engine.showContentForScreen(new MeetingShareBean(2), getContext());
                return true;
            }
            return false;
        });
    }

    public LocalScreenShareHintViewV1 setEngine(IMeetingEngine engine) {
        this.engine = engine;
        return this;
    }

    public LocalScreenShareHintViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalScreenShareHintViewV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LocalScreenShareHintViewV1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
