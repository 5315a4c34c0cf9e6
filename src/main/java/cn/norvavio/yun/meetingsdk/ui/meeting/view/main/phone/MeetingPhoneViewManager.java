package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.phone;

import android.view.View;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content.phone.MeetingContentPhoneView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.phone.MeetingFootView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.MeetingTopView;

/**
 * The meeting screen's views on a phone (the new frame): the top bar (MeetingTopView: duration,
 * access code, end or leave) in rl_top, the content pager (MeetingContentPhoneView: the tabs of
 * PageManager: members, share, control, chat, more) in ic_meeting_business_view, and the footer
 * (MeetingFootView: microphone, speaker, camera, end or leave) in fl_bottom_container; child
 * fragments of the meeting screen with its engine. The pager and the footer follow the tabs
 * through PageManager.
 */
public class MeetingPhoneViewManager extends MeetingViewManager {

    private MeetingTopView topView;
    private MeetingContentPhoneView contentView;
    private MeetingFootView footView;
    private PageManager pageManager;

    public MeetingPhoneViewManager(MeetingMainViewBase mainView) {
        super(mainView);
    }

    @Override
    protected void buildChildViews(View root) {
        IMeetingEngine engine = mainView.getEngine();
        pageManager = new PageManager(engine, this);
        topView = new MeetingTopView();
        topView.setMeetingEngine(engine);
        contentView = new MeetingContentPhoneView();
        contentView.setMeetingEngine(engine);
        contentView.setPageManager(pageManager);
        footView = new MeetingFootView();
        footView.setMeetingEngine(engine);
        footView.setPageManager(pageManager);
        meetingChildViews.add(topView);
        meetingChildViews.add(contentView);
        meetingChildViews.add(footView);
        mainView.getChildFragmentManager().beginTransaction()
                .replace(R.id.rl_top, topView)
                .replace(R.id.ic_meeting_business_view, contentView)
                .replace(R.id.fl_bottom_container, footView)
                .commitAllowingStateLoss();
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    @Override
    public IMeetingTopView getMeetingTopView() {
        return topView;
    }

    @Override
    public IMeetingBodyView getMeetingBodyView() {
        return contentView;
    }

    @Override
    public IMeetingBottomView getMeetingBottomView() {
        return footView;
    }

    @Override
    public View getIvBackView() {
        return topView == null ? null : topView.getIvBack();
    }
}
