package cn.norvavio.yun.meetingsdk.bean.eventbus;

/**
 * EventBus event: the preview page named by fromTag is going away, so other previews may take the
 * camera and microphone again.
 */
public class RefreshPreView {
    public String fromTag;

    public RefreshPreView(String fromTag) {
        this.fromTag = fromTag;
    }
}
