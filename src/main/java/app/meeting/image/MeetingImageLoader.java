package app.meeting.image;

import android.widget.ImageView;

import cn.norvavio.yun.meetingsdk.multidevice.dialog.ImageLoaders;

/**
 * Loads an avatar into an image view, showing the placeholder until (or instead of) the picture.
 */
public final class MeetingImageLoader {

    private MeetingImageLoader() {
    }

    public static void loadImage(String url, ImageView view, int placeholder) {
        if (view == null) {
            return;
        }
        ImageLoaders.MeetingImageLoader.loadImage(url, view, placeholder);
    }
}
