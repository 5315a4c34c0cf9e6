/*
 * Holds the pad layout's fourteen menu IDs and fourteen drawables as parallel arrays matched by
 * index. The same IDs appear in PadBottomMenuViewDelegate, which spreads items across left, middle
 * and right containers.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant;

import cn.norvavio.yun.meetingsdk.R;

public class PadMenu {

    /**
     * Order is index-matched to PAD_DRAWABLES. In PadBottomMenuViewDelegate.getContainer, 201 and
     * 202 go left, 203 to 207 and 216 to 218 go to the middle, and the rest go right.
     */
    public final static int[] PAD_MENU_IDS = new int[]{
            201,
            202,
            217,
            218,
            203,
            204,
            205,
            206,
            216,
            207,
            208,
            209,
            210,
            211
    };

    public final static int[] PAD_DRAWABLES = new int[]{
            R.drawable.meetingsdk_icon_fullscreen,
            R.drawable.meetingsdk_icon_speaker_mode,
            R.drawable.meetingsdk_icon_addmark,
            R.drawable.meetingsdk_icon_wpp_play,
            R.drawable.meetingsdk_icon_micro_phone_open,
            R.drawable.meetingsdk_ic_index_speakerphone_open,
            R.drawable.meetingsdk_icon_camera_open,
            R.drawable.meetingsdk_icon_share_pad,
            R.drawable.meetingsdk_icon_stopshare,
            R.drawable.ic_index_meeting_over,
            R.drawable.meetingsdk_icon_members_pad,
            R.drawable.meetingsdk_icon_chat,
            R.drawable.meetingsdk_icon_control_pad,
            R.drawable.meetingsdk_icon_more
    };

}
