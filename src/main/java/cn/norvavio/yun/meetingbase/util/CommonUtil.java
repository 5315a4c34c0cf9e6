/*
 * Small helpers for collections, strings, number parsing, date formatting, links, cookies and
 * screen width. The number parsers return a default the caller passes in instead of throwing, and
 * the link helpers give empty results for empty input.
 */
package cn.norvavio.yun.meetingbase.util;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {

    private CommonUtil() {
    }

    public static boolean isListValid(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isListNull(Collection<?> list) {
        return !isListValid(list);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so each string check treats null and empty
     * alike.
     */
    public static boolean isStrValid(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static boolean isStrNull(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isStrNotNull(String str) {
        return !TextUtils.isEmpty(str);
    }

    public static String getNotNull(String str) {
        return str == null ? "" : str;
    }

    public static int parseInt(String str, int defValue) {
        try {
            // Trims first, so " 42 " gives 42; null, "abc" and out-of-range text such as
            // "3000000000" all land in the catch and give defValue.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** A number as an int, or else its text parsed. */
    public static int parseInt(Object value, int defValue) {
        // A Number is truncated, e.g. 3.9 gives 3; any other object is parsed from its toString
        // text.
        return value instanceof Number ? ((Number) value).intValue() : parseInt(value == null ? null : value.toString(), defValue);
    }

    public static long parseLong(String str, long defValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static String getStrDate(long millis, String pattern) {
        // A new formatter is built on each call, since SimpleDateFormat instances are not safe to
        // share across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The last path segment of a link, e.g. "https://host/s/abc?x=1" gives "abc"; "" when none.
     */
    public static String getUrlLinkId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return segment == null ? "" : segment;
    }

    /**
     * The query parameters of a link, decoded; an empty map when it has none.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        Uri uri = Uri.parse(url);
        // Android's Uri throws when asked for the query parameters of an opaque URI such as
        // "mailto:x", so those return the empty map.
        if (uri.isOpaque()) {
            return map;
        }
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter returns the first value, so a repeated name keeps only its first
            // value.
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    /**
     * Splits a "k1=v1; k2=v2" cookie header into a map; null for an empty header.
     */
    public static Map<String, String> getCookies(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        // Splits only at the first '=', so "a=1; b=x=y" gives a to "1" and b to "x=y"; pieces with
        // no '=' or an empty name are skipped.
        for (String pair : cookie.split(";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
        return map;
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
