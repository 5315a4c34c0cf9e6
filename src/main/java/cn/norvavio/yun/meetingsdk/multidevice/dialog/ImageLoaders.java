package cn.norvavio.yun.meetingsdk.multidevice.dialog;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Picture loading for the multi-device dialogs.
 */
public final class ImageLoaders {

    public static final class MeetingImageLoader {
        /**
         * Loads the picture at url into the view; placeholder is a drawable id, or -1 for none.
         */
        public static void loadImage(String url, ImageView view, int placeholder) {
            if (placeholder == -1) {
                Glide.with(view).load(url).into(view);
            } else {
                Glide.with(view).load(url).placeholder(placeholder).into(view);
            }
        }
    }
}
