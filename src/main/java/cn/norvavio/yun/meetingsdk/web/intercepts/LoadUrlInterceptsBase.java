package cn.norvavio.yun.meetingsdk.web.intercepts;

import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

/**
 * Looks at a URL the web meeting is about to open; true when it took the URL over.
 */
public abstract class LoadUrlInterceptsBase {
    protected WebMeetingWrap mWebMeetingWrap;
    protected String mUrl;

    public abstract boolean interceptUrl(WebMeetingWrap wrap, String url);
}
