package cn.norvavio.yun.meetingbase.net;

/**
 * The OkHttp request tag: the caller's tag (for cancelling) and the host tag that names the
 * server configuration the request goes to.
 */
public class MeetingHttpTag {

    private final Object requestTag;
    private final String hostTag;

    public MeetingHttpTag(Object requestTag, String hostTag) {
        this.requestTag = requestTag;
        this.hostTag = hostTag;
    }

    public static Object getRequestTag(Object tag) {
        return tag instanceof MeetingHttpTag ? ((MeetingHttpTag) tag).requestTag : null;
    }

    public static String getHostTag(Object tag) {
        return tag instanceof MeetingHttpTag ? ((MeetingHttpTag) tag).hostTag : null;
    }
}
