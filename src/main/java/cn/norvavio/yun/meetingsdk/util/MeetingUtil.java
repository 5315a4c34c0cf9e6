package cn.norvavio.yun.meetingsdk.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Small facts about the meeting SDK's sessions.
 */
public class MeetingUtil {

    /** How many signed-in sessions the list holds (empty entries are none). */
    public static int transWpsSidCount(List<String> wpsSids) {
        int count = 0;
        if (wpsSids != null) {
            for (String sid : wpsSids) {
                if (!TextUtils.isEmpty(sid)) {
                    count++;
                }
            }
        }
        return count;
    }
}
