package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad;

import android.view.View;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad.MeetingTopPadView;

/**
 * The meeting screen's views on a pad: the pad top bar in rl_top, a child fragment of the meeting
 * screen with its engine. The pad body and bottom bar are not in the build yet (README, files
 * still in src/pending).
 */
public class MeetingPadViewManager extends MeetingViewManager {

    private MeetingTopPadView topView;

    public MeetingPadViewManager(MeetingMainViewBase mainView) {
        super(mainView);
    }

    @Override
    protected void buildChildViews(View root) {
        topView = new MeetingTopPadView();
        topView.setMeetingEngine(mainView.getEngine());
        meetingChildViews.add(topView);
        mainView.getChildFragmentManager().beginTransaction()
                .replace(R.id.rl_top, topView)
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
        return null;
    }

    @Override
    public View getIvBackView() {
        return topView == null ? null : topView.getIvBack();
    }
}
