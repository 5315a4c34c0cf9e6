/*
 * Creates the pad's three child fragments, hands each the engine, adds them to the base's
 * meetingChildViews list and places them in their containers in one transaction. After the commit,
 * the body's grid is filled with the members the engine's meeting data already holds. The getters
 * give the base its top, body and bottom views and return null until buildChildViews has run.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad;

import android.view.View;

import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.pad.MeetingBodyPadView;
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
    private MeetingBodyPadView bodyView;
    private MeetingBottomPadView bottomView;

    public MeetingPadViewManager(MeetingMainViewBase mainView) {
        super(mainView);
    }

    @Override
    protected void buildChildViews(View root) {
        bodyView = new MeetingBodyPadView();
        topView = new MeetingTopPadView();
        bottomView = new MeetingBottomPadView();
        // The engine is set before the transaction so that each fragment has it once its view is
        // created.
        bodyView.setMeetingEngine(mainView.getEngine());
        topView.setMeetingEngine(mainView.getEngine());
        bottomView.setMeetingEngine(mainView.getEngine());
        meetingChildViews.add(bodyView);
        meetingChildViews.add(topView);
        meetingChildViews.add(bottomView);
        // One transaction places all three; commitAllowingStateLoss lets it run even after the
        // host has saved its state, where a plain commit would throw.
        mainView.getChildFragmentManager().beginTransaction()
                .replace(R.id.ic_meeting_business_view, bodyView)
                .replace(R.id.rl_top, topView)
                .replace(R.id.fl_bottom_container, bottomView)
                .runOnCommit(() -> {
                    // The grid (made with the body's view) starts with the members the meeting
                    // already has.
                    if (bodyView.getView() == null) {
                        // No body view yet means there is no grid to fill, so seeding is skipped.
                        return;
                    }
                    // A missing engine, meeting data or member list, or an empty list, leaves the
                    // grid untouched.
                    MeetingData data = mainView.getEngine() == null ? null : mainView.getEngine().getMeetingData();
                    List<CombUser> users = data == null ? null : data.getCombineUserList();
                    if (users != null && !users.isEmpty()) {
                        bodyView.updateMeetingMemberList(users);
                    }
                })
                .commitAllowingStateLoss();
    }

    @Override
    public IMeetingTopView getMeetingTopView() {
        return topView;
    }

    @Override
    public IMeetingBodyView getMeetingBodyView() {
        return bodyView;
    }

    @Override
    public IMeetingBottomView getMeetingBottomView() {
        return bottomView;
    }

    @Override
    public View getIvBackView() {
        // Null until buildChildViews has made the top bar.
        return topView == null ? null : topView.getIvBack();
    }
}
