package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;

/**
 * A part of the phone meeting screen that follows the pager's tabs (content pager, footer, top
 * bar); PageManager passes each tab event to every such part except the one that sent it
 * (fromTag).
 */
public interface ITabControlChildView {
    /** A tab (its code) was added to or removed from the tab list. */
    void tabListChanged(int code);

    void pageSelected(String fromTag, int position, String title, Object extra);

    void onPageScrolled(String fromTag, int position, float positionOffset, int positionOffsetPixels);

    /** The unread count of the tab with this code. */
    void tabUnreadNumUpdate(String fromTag, int code, int num);

    /** The sub title (and its colour) of the tab with this code. */
    void updateSubTitle(String fromTag, int code, String subTitle, int color);

    /** Whether the footer shows may have changed for the current page. */
    void notifyFooterViewVisibleChange();

    PageManager getPageManager();
}
