package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * EventBus event asking the dialog opened by fromTag to close.
 */
public class CloseDialog {
    public String fromTag;

    public CloseDialog(String fromTag) {
        this.fromTag = fromTag;
    }
}
