/*
 * Holds the phone bar's five menu IDs and five drawables as parallel arrays matched by index. Any
 * added or removed entry must change both arrays at the same position.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant;

import cn.norvavio.yun.meetingsdk.R;

public class PhoneMenu {

    public final static int[] PHONE_MENU_IDS = new int[]{
            203,
            204,
            205,
            209,
            211
    };

    public final static int[] PHONE_DRAWABLES = new int[]{
            R.drawable.meetingsdk_ic_index_audio_open,
            R.drawable.meetingsdk_ic_index_speakerphone_on,
            R.drawable.ic_index_video_open,
            R.drawable.meetingsdk_icon_chat_no_bg,
            R.drawable.meetingsdk_icon_more_no_bg
    };


}
