package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants the meeting screens share.
 */
public class MeetingConstant {

    /**
     * A shared document's link permission, by the code the document service names it with, to the
     * label the share menus show for it. A code missing here is one the menus can't show.
     */
    public static final Map<String, String> PERMISSION_MAP;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("read", "仅查看");
        map.put("comment", "可评论");
        map.put("write", "可编辑");
        PERMISSION_MAP = Collections.unmodifiableMap(map);
    }
}
