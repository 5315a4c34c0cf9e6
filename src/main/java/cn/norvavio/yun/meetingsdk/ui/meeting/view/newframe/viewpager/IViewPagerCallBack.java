package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager;

/**
 * What a page of the phone meeting pager tells the pager's manager.
 */
public interface IViewPagerCallBack {
    void tabUnreadNumUpdate(String fromTag, int code, int num);

    void updateSubTitle(String fromTag, int code, String subTitle, int color);

    void notifyFooterViewVisibleChange();

    /** Whether the page with this tab code shows its own bottom bar (the footer then hides). */
    boolean viewpagerItemNeedShowBottom(int code);
}
