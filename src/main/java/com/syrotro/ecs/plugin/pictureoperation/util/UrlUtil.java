package com.syrotro.ecs.plugin.pictureoperation.util;

public class UrlUtil {
    /**
     * 根据url返回值字串
     */
    public static String getValueByName(String url, String key) {
        // Skips past the first "?". Without one, indexOf gives -1 and the whole URL is split. For
        // "a?x=1&t=2" with key "t" this returns "2". It returns "" when no pair is named by the key.
        url = url.substring(url.indexOf("?") + 1);
        String[] arr = url.split("&");
        for (String str : arr) {
            if (str.startsWith(key + "=")) {
                return str.substring(key.length() + 1); // "="后面的值
            }
        }
        return "";
    }

    /**
     * 正则替换
     *
     * @param url 待替换的url
     * @param key accessToken 或accesstoken
     */
    public static String replaceAccessTokenReg(String url, String key, String value) {
        if (!isNotBlank(url) || !isNotBlank(value)) return url;
        // The key goes into a regex and the value into a replacement string. For example,
        // "u?accessToken=old&x=1" becomes "u?accessToken=new&x=1".
        url = url.replaceAll("(" + key + "=[^&]" + "*)", key + "=" + value);
        return url;
    }

    static boolean isNotBlank(String string) {
        return string != null && !"".equals(string);
    }
}
