package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad;

import android.view.View;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.MeetingBottomPadView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad.MeetingTopPadView;

/**
 * The meeting screen's views on a pad, child fragments of the meeting screen with its engine: the
 * body (member grid, the selected member big, the shared content) in ic_meeting_business_view,
 * the pad top bar in rl_top and the pad bottom bar in fl_bottom_container.
 */
public class MeetingPadViewManager extends MeetingViewManager {

    private MeetingTopPadView topView;
    private MeetingBottomPadView bottomView;

    public MeetingPadViewManager(MeetingMainViewBase mainView) {
        super(mainView);
    }

    @Override
    protected void buildChildViews(View root) {
        topView = new MeetingTopPadView();
        bottomView = new MeetingBottomPadView();
        topView.setMeetingEngine(mainView.getEngine());
        bottomView.setMeetingEngine(mainView.getEngine());
        meetingChildViews.add(topView);
        meetingChildViews.add(bottomView);
        mainView.getChildFragmentManager().beginTransaction()
                .replace(R.id.rl_top, topView)
                .replace(R.id.fl_bottom_container, bottomView)
                .commitAllowingStateLoss();
    }

    @Override
    public IMeetingTopView getMeetingTopView() {
        return topView;
    }

    @Override
    public IMeetingBodyView getMeetingBodyView() {
        return null;
    }

    @Override
    public IMeetingBottomView getMeetingBottomView() {
        return bottomView;
    }

    @Override
    public View getIvBackView() {
        return topView == null ? null : topView.getIvBack();
    }
}
