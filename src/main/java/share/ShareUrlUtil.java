package share;

import android.text.TextUtils;

/**
 * The link a user shares for a meeting or a schedule.
 */
public class ShareUrlUtil {

    private ShareUrlUtil() {
    }

    /**
     * The link as it is shared: trimmed, with no fragment part (the part after '#' is the page's
     * own state); empty for none.
     */
    public static String toShareUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String link = url.trim();
        int hash = link.indexOf('#');
        return hash < 0 ? link : link.substring(0, hash);
    }
}
