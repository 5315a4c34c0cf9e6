/*
 * Holds the settings for a tiled progress drawable and builds its three layers. buildLayers makes
 * the background from highlightRes and the secondary and progress layers from progressRes,
 * wrapping those two in left-anchored horizontal ClipDrawables. When tintEnabled is false, the
 * background and progress layers take the theme's colorControlHighlight and colorControlActivated
 * colors. When it is true they are left untinted, so ProgressDrawable can apply the stored tint
 * lists. The secondary layer always starts tinted transparent.
 */
package app.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;

import cn.norvavio.yun.meetingsdk.R;

public class ProgressStyle {

    public Context context;
    public int thickness, highlightRes, progressRes;
    public boolean tintEnabled;
    public ColorStateList backgroundTint, secondaryTint, progressTint;

    public ProgressStyle(Context context, int thickness,
                         int highlightRes, int progressRes,
                         ColorStateList backgroundTint,
                         ColorStateList secondaryTint,
                         ColorStateList progressTint,
                         boolean hasTintAttr) {
        this.context = context;
        this.thickness = thickness;
        this.highlightRes = highlightRes;
        this.progressRes = progressRes;
        this.tintEnabled = hasTintAttr;
        this.backgroundTint = backgroundTint;
        this.secondaryTint = secondaryTint;
        this.progressTint = progressTint;
    }

    /**
     * Reads one theme attribute as a color, falling back to 0 when it is unresolved. The finally
     * block recycles the TypedArray even if getColor throws.
     */
    public final int resolveColor(int colorControl) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{colorControl});
        try {
            return ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
    }

    public final Drawable loadTintedDrawable(int resId, int color) {
        TiledDrawable result = new TiledDrawable(AppCompatResources.getDrawable(context, resId));
        // Mutating first keeps this tint from reaching other users of the same resource drawable.
        result.mutate();
        // -1 is the marker for leaving the drawable untinted.
        if (color != -1) {
            result.setTint(color);
        }
        return result;
    }

    public final Drawable tintedDrawable(int resId, int colorAttr, boolean hasCustomColorList) {
        int color;
        // When a custom list will be applied later, the theme lookup is skipped and the -1 no-tint
        // marker is passed.
        if (hasCustomColorList) {
            color = -1;
        } else {
            color = resolveColor(colorAttr);
        }
        return loadTintedDrawable(resId, color);
    }

    public final Drawable clipTintedDrawable(int resId, int colorAttr, boolean hasCustomColorList) {
        return new ClipDrawable(tintedDrawable(resId, colorAttr, hasCustomColorList), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    public final Drawable clipDrawable(int resId, int color) {
        return new ClipDrawable(loadTintedDrawable(resId, color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    public Drawable[] buildLayers() {
        // The order matches the layer IDs that ProgressDrawable assigns. Color.TRANSPARENT is 0,
        // not the -1 marker, so the secondary layer is tinted transparent.
        return new Drawable[]{
                tintedDrawable(highlightRes, R.attr.colorControlHighlight, tintEnabled),
                clipDrawable(progressRes, Color.TRANSPARENT),
                clipTintedDrawable(progressRes, R.attr.colorControlActivated, tintEnabled)
        };
    }

    public ColorStateList getBackgroundTintList() {
        return backgroundTint;
    }

    public ColorStateList getSecondaryTint() {
        return secondaryTint;
    }

    public ColorStateList getProgressTint() {
        return progressTint;
    }

    public int getThickness() {
        return thickness;
    }
}
