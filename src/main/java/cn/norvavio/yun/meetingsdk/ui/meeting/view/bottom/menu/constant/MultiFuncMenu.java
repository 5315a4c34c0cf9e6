/*
 * Holds two parallel constant arrays: four menu IDs and four drawables, matched by index. Adding
 * or removing an entry means editing both arrays at the same position.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant;

import cn.norvavio.yun.meetingsdk.R;

public class MultiFuncMenu {

    public final static int[] PHONE_MENU_IDS = new int[]{
            203,
            204,
            205,
            231
    };

    public final static int[] PHONE_DRAWABLES = new int[]{
            R.drawable.meetingsdk_ic_index_audio_open_white,
            R.drawable.meetingsdk_ic_index_speakerphone_on_white,
            R.drawable.meetingsdk_index_video_open_white,
            R.drawable.meetingsdk_icon_rotate_white
    };
}
