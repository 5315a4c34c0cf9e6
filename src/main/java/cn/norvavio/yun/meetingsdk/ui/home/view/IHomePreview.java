package cn.norvavio.yun.meetingsdk.ui.home.view;

/**
 * A pre-meeting preview (pad page or phone sheet): it keeps its microphone, speaker and camera
 * switches in the meeting screen's view model.
 */
public interface IHomePreview {
    void setHomeMainPadView(IHomeMainPadView view);

    void saveSwitchConfig();
}
