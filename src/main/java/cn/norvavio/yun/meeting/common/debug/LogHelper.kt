/*
 * Turns a refresh-type bit mask into a log fragment showing the raw binary value and the names of
 * the flags that are set.
 */
package cn.norvavio.yun.meeting.common.debug

object LogHelper {

    /**
     * For example, 5 (binary 101) gives [101][|video||info|]: each recognised flag name is wrapped
     * in pipes and appended in bit order.
     */
    fun getRefreshType(type: Int): String {
        // For a negative mask this gives a minus sign followed by the magnitude's bits, not the
        // two's-complement pattern.
        val binary = type.toString(2)
        // Only exactly Int.MAX_VALUE maps to all; any other mask is decoded flag by flag, even
        // with many bits set.
        val typeString = if (type == Int.MAX_VALUE) {
            "all"
        } else {
            var typeNames = ""
            if ((type and 0x1) != 0) {
                typeNames += "|video|"
            }
            if ((type and 0x2) != 0) {
                typeNames += "|audio|"
            }
            if ((type and 0x4) != 0) {
                typeNames += "|info|"
            }
            if ((type and 0x8) != 0) {
                typeNames += "|net|"
            }
            if ((type and 0x10) != 0) {
                typeNames += "|add_multi_device|"
            }
            if ((type and 0x20) != 0) {
                typeNames += "|del_multi_device|"
            }
            if ((type and 0x40) != 0) {
                typeNames += "|checked_status|"
            }
            if ((type and 0x80) != 0) {
                typeNames += "|item_bg|"
            }
            if ((type and 0x100) != 0) {
                typeNames += "|mic|"
            }
            if ((type and 0x200) != 0) {
                typeNames += "|speaker|"
            }
            if ((type and 0x400) != 0) {
                typeNames += "|user_status|"
            }
            if ((type and 0x800) != 0) {
                typeNames += "|video_mode|"
            }
            if ((type and 0x1000) != 0) {
                typeNames += "|video_stream|"
            }
            if ((type and 0x2000) != 0) {
                typeNames += "|agora_id_change|"
            }
            if ((type and 0x4000) != 0) {
                typeNames += "|agora_id_screen_share_change|"
            }
            if ((type and 0x8000) != 0) {
                typeNames += "|view_layout|"
            }
            if ((type and 0x10000) != 0) {
                typeNames += "|screen_share_status|"
            }
            // Bit 0x20000 has no name, so it appears only in the binary part; a mask with no named
            // bits yields empty second brackets.
            if ((type and 0x40000) != 0) {
                typeNames += "|user_title_view_update|"
            }
            typeNames
        }

        return "    refreshType=[$binary][$typeString]     "
    }
}
