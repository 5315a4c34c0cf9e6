package cn.norvavio.yun.meetingsdk.ui.activity.manager;

import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

/**
 * Keeps the web meeting of the open meeting screen, so the SDK can ask about it from outside.
 */
public class WebMeetingWrapManager {
    private static final WebMeetingWrapManager INSTANCE = new WebMeetingWrapManager();
    private WebMeetingWrap webMeetingWrap;

    public static WebMeetingWrapManager getInstance() {
        return INSTANCE;
    }

    public WebMeetingWrap getWebMeetingWrap() {
        return webMeetingWrap;
    }

    public void setWebMeetingWrap(WebMeetingWrap webMeetingWrap) {
        this.webMeetingWrap = webMeetingWrap;
    }
}
