/*
 * Request factory for each HTTP method, plus access to the shared client, cookie storage keyed by
 * host tag, and cancelling calls by tag.
 */
package cn.norvavio.yun.meetingbase.net;

import cn.norvavio.yun.meetingbase.net.http.okhttp.request.Request;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

public interface IRequestManager {

    Request get();

    Request post();

    Request put();

    Request delete();

    OkHttpClient getClient();

    void putCookie(String hostTag, Cookie cookie);

    void putCookie(String hostTag, Cookie cookie, boolean isCompanyLogin);

    void cancelTag(Object tag);
}
