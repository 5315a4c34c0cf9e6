package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;

/**
 * A part of the phone meeting screen run by the pager's tabs (content pager, footer). It keeps the
 * PageManager that the view manager hands it; the tab events do nothing unless the part
 * overrides them.
 */
public abstract class MeetingTabControlChildView<T> extends MeetingChildBaseView<T> implements ITabControlChildView {

    protected PageManager pageManager;

    public void setPageManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    @Override
    public PageManager getPageManager() {
        return pageManager;
    }

    @Override
    public void tabListChanged(int code) {
    }

    @Override
    public void pageSelected(String fromTag, int position, String title, Object extra) {
    }

    @Override
    public void onPageScrolled(String fromTag, int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void tabUnreadNumUpdate(String fromTag, int code, int num) {
    }

    @Override
    public void updateSubTitle(String fromTag, int code, String subTitle, int color) {
    }

    @Override
    public void notifyFooterViewVisibleChange() {
    }
}
