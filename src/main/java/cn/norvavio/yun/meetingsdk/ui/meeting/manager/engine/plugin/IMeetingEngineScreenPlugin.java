package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

/**
 * The engine's screen part: full screen of the meeting, document, shared screen or video,
 * orientation, and the local screen share.
 */
public interface IMeetingEngineScreenPlugin {

    boolean isFullScreen();

    void fullScreenMeetingView(boolean fullScreen);

    void docFullscreen(boolean fullScreen);

    void screenShareFullscreen(boolean fullScreen);

    void videoFullscreen(boolean fullScreen);

    /** Starts again the idle time after which the meeting view goes full screen. */
    void resetFullScreenHandler();

    void setScreenLandscape(boolean landscape);

    void autoSetLandScape();

    void setSystemUILandFullScreen();

    boolean judgeCurrentShareFileNeedScreenLand();

    boolean sendRequestRtcScreenTokenGet();

    void startScreenShare();

    void stopScreenShare();
}
