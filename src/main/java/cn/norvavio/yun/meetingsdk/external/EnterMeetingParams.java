/*
 * Three public boolean flags, isOpenMic, isOpenSpeaker and isOpenCamera, all false unless set,
 * listed by toString.
 */
package cn.norvavio.yun.meetingsdk.external;

public class EnterMeetingParams {
    public boolean isOpenMic;
    public boolean isOpenSpeaker;
    public boolean isOpenCamera;

    @Override
    public String toString() {
        return "EnterMeetingParams{" +
                "isOpenMic=" + isOpenMic +
                ", isOpenSpeaker=" + isOpenSpeaker +
                ", isOpenCamera=" + isOpenCamera +
                '}';
    }
}
