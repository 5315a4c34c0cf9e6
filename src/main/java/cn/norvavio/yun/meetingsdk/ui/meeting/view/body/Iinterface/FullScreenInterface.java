package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface;

/**
 * A view that lays itself out anew when the shared document, the screen share or the video goes
 * full screen or comes back.
 */
public interface FullScreenInterface {
    void docFullscreen(boolean fullscreen);

    void screenShareFullscreen(boolean fullscreen);

    void videoFullscreen(boolean fullscreen);
}
