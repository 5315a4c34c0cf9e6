/*
 * Holds four menu IDs and four drawables as index-matched parallel arrays. The last ID, 207, is
 * the one PhoneBottomMenuViewNewFrameDelegate restyles with a white background.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant;

import cn.norvavio.yun.meetingsdk.R;

public class PhoneNewFrameMenu {

    public final static int[] PHONE_MENU_IDS = new int[]{
            203,
            204,
            205,
            207
    };

    public final static int[] PHONE_DRAWABLES = new int[]{
            R.drawable.meetingsdk_ic_index_audio_open,
            R.drawable.meetingsdk_ic_index_speakerphone_on,
            R.drawable.ic_index_video_open,
            R.drawable.meetingsdk_over_meeting_icon
    };

}
