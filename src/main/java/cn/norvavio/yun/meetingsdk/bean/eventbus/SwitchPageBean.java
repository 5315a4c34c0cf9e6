package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * Asks the member panel (EventBus) to show one of its lists: 0 the members, 1 the entry applications.
 */
public class SwitchPageBean {
    public final int type;

    public SwitchPageBean(int type) {
        this.type = type;
    }
}
