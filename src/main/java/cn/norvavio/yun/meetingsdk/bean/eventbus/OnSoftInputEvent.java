package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * EventBus event telling the meeting pages that the soft keyboard went away (true) or came up
 * (false), so they can lay themselves out again.
 */
public class OnSoftInputEvent {
    public final boolean isSoftInputHide;

    public OnSoftInputEvent(boolean softInputHide) {
        this.isSoftInputHide = softInputHide;
    }
}
