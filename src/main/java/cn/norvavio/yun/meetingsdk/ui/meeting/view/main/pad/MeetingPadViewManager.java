package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad;

import android.view.View;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;

/**
 * The meeting screen's views on a pad. Its top bar, body and bottom bar views are not in the
 * build yet (README, files still in src/pending), so for now the screen has the meeting layout,
 * its tips and the error view.
 */
public class MeetingPadViewManager extends MeetingViewManager {

    public MeetingPadViewManager(MeetingMainViewBase mainView) {
        super(mainView);
    }

    @Override
    protected void buildChildViews(View root) {
    }

    @Override
    public IMeetingTopView getMeetingTopView() {
        return null;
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
        return null;
    }
}
