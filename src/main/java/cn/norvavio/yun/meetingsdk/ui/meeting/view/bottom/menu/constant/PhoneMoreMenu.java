/*
 * Holds eight menu IDs and eight drawables as index-matched parallel arrays. Several of the IDs,
 * such as 208, 210 and 220, are codes that PadBottomMenuViewDelegate maps from fragment class
 * names.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant;

import cn.norvavio.yun.meetingsdk.R;

public class PhoneMoreMenu {

    public final static int[] PHONE_MENU_IDS = new int[]{
            208,
            206,
            210,
            228,
            229,
            220,
            227,
            221
    };

    public final static int[] PHONE_DRAWABLES = new int[]{
            R.drawable.meetingsdk_more_panel_members,
            R.drawable.meetingsdk_more_panel_share_content,
            R.drawable.meetingsdk_more_panel_control,
            R.drawable.meetingsdk_more_panel_device_manager,
            R.drawable.meetingsdk_more_panel_scan_tv,
            R.drawable.meetingsdk_more_panel_setting,
            R.drawable.meetingsdk_more_panel_report,
            R.drawable.meetingsdk_more_panel_help_question
    };


}
