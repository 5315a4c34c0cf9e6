package cn.norvavio.yun.meetingsdk.bean.rtc;

/**
 * The media server's limits: how many video streams a meeting carries at once.
 */
public class RtcConfig {
    public int code;
    public int max_push_stream_count;

    public boolean isSuccess() {
        return code == 0;
    }
}
