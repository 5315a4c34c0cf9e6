/*
 * Returns a fresh, empty Uri.Builder on each call, so nothing is shared between callers.
 */
package cn.norvavio.yun.meetingbase.util;

import android.net.Uri;

public class URIBuilder {

    private URIBuilder() {
    }

    public static Uri.Builder create() {
        return new Uri.Builder();
    }
}
