package cn.norvavio.yun.meetingsdk.agora;

/**
 * RTC settings the meeting views read.
 */
public class RtcProxy2 {

    /** How often (ms) the RTC engine reports who speaks and how loud. */
    public static final int SPEAKER_INTERVAL_MS = 300;

    public static int getSpeakerInterval() {
        return SPEAKER_INTERVAL_MS;
    }
}
