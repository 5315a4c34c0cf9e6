/*
 * Builds a three-layer progress drawable from a ProgressStyle: a tiled background, a clipped
 * secondary track and a clipped progress track. The layers are tagged with the platform's
 * background, secondaryProgress and progress IDs so a progress bar can find and clip them.
 * applyStyle sets each layer's tile count from the style's thickness and applies any custom tint
 * lists, reaching each tiled drawable through getLayer. For the two progress layers, getLayer
 * unwraps the ClipDrawable directly on API 23 and up and by reflection on older releases.
 */
package app.progress;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import java.lang.reflect.Field;

public class ProgressDrawable extends LayerDrawable {

    public ProgressDrawable(ProgressStyle style) {
        super(style.buildLayers());
        // The indexes must follow the order of buildLayers: 0 background, 1 secondary, 2 progress.
        setId(0, android.R.id.background);
        setId(1, android.R.id.secondaryProgress);
        setId(2, android.R.id.progress);
        applyStyle(style);
    }

    public final void applyStyle(ProgressStyle style) {
        TiledDrawable background = getLayer(android.R.id.background);
        TiledDrawable secondaryProgress = getLayer(android.R.id.secondaryProgress);
        TiledDrawable progress = getLayer(android.R.id.progress);

        background.setTileCount(style.getThickness());
        secondaryProgress.setTileCount(style.getThickness());
        progress.setTileCount(style.getThickness());

        // 对已存在的相应Drawable，设置custom tintList
        if (style.getBackgroundTintList() != null) {
            background.setTintList(style.getBackgroundTintList());
        }
        // A null list keeps the tint the layer got when the style built it.
        if (style.getSecondaryTint() != null) {
            secondaryProgress.setTintList(style.getSecondaryTint());
        }
        if (style.getProgressTint() != null) {
            progress.setTintList(style.getProgressTint());
        }
    }

    public void setLayerAlpha(int alpha) {
        getLayer(android.R.id.background).setAlpha(alpha);
        getLayer(android.R.id.secondaryProgress).setAlpha(alpha);
        getLayer(android.R.id.progress).setAlpha(alpha);
    }

    public float getAspectRatio() {
        Drawable drawable = getLayer(android.R.id.progress).getDrawable();
        // The float cast avoids integer division: an intrinsic size of 24 by 12 gives 2.0 rather
        // than a truncated value.
        return (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
    }

    public final TiledDrawable getLayer(int id) {
        Drawable drawable = findDrawableByLayerId(id);
        if (id == android.R.id.background) {
            return (TiledDrawable) drawable;
        } else if (id == android.R.id.progress || id == android.R.id.secondaryProgress) {
            ClipDrawable clip = (ClipDrawable) drawable;
            // Android 6.0及以上直接获取ClipDrawable的child，以下通过反射强行获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return (TiledDrawable) clip.getDrawable();
            }

            // Before API 23 the clip's child sits in a private state object whose field name
            // changes at API 22. That object's mDrawable field holds the child.
            String fieldName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? "mState" : "mClipState";
            try {
                Field field = clip.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                Object state = field.get(clip);
                field = state.getClass().getDeclaredField("mDrawable");
                field.setAccessible(true);
                return (TiledDrawable) field.get(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for any other ID or when reflection fails, so callers get an unchecked exception
        // rather than null.
        throw new RuntimeException();
    }
}
