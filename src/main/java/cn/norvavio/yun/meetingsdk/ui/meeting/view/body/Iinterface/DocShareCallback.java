package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface;

/**
 * A view that shows a shared document in a web page.
 */
public interface DocShareCallback {
    void hideWebView();

    void notifyFileLoaded();

    void evaluateJavascript(String js);

    void notifyFileDisplaySync(boolean sync);
}
