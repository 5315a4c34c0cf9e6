package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * Asks the phone meeting pager to turn to the page with this tab code (PageManager's codes).
 */
public class SetCurrentPager {
    public final int code;

    public SetCurrentPager(int code) {
        this.code = code;
    }
}
