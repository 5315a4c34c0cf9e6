package cn.norvavio.yun.meetingsdk.ui.meeting;

/**
 * The meeting's stages as the meeting screen drives them: enter with the meeting's address, join
 * once the server allows it, destroy when the screen goes.
 */
public interface IMeetingLifeCycle {

    void enterMeeting(String meetingUrl, String wpsSid, String meetingUA);

    void joinMeeting();

    void destroyMeeting();
}
