/*
 * Base drawable that handles alpha, color filter and tint, leaving subclasses to paint only their
 * content through drawContent. draw moves the canvas to the origin of the bounds, passes the
 * bounds' size and restores the canvas afterwards. Tint is kept as a PorterDuff filter, rebuilt
 * from the tint list for the current state whenever the list, the mode or the state changes. An
 * explicit color filter takes precedence over the tint.
 */
package app.progress;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class TintableDrawable extends Drawable {

    /**
     * The constant state returns this same instance rather than a copy, so every holder shares one
     * drawable.
     */
    public TintState constantState = new TintState();
    public int alpha = 255;
    public PorterDuffColorFilter tintFilter;
    public ColorFilter colorFilter;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableDrawable() {
    }

    public abstract void drawContent(Canvas canvas, int width, int height);

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // Empty bounds draw nothing and leave the canvas untouched.
        if (r.width() == 0 || r.height() == 0) {
            return;
        }
        // Saving first lets restoreToCount undo the translate and any scaling that drawContent
        // applies.
        int count = canvas.save();

        canvas.translate(r.left, r.top);

        drawContent(canvas, r.width(), r.height());

        canvas.restoreToCount(count);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, so the drawable is never treated as opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return constantState;
    }

    @Override
    public boolean isStateful() {
        // Only a state-dependent tint list makes view state changes reach onStateChange.
        return tintList != null && tintList.isStateful();
    }

    @Override
    public boolean onStateChange(int[] state) {
        return updateTintFilter();
    }

    public ColorFilter getEffectiveColorFilter() {
        return colorFilter == null ? tintFilter : colorFilter;
    }

    /**
     * @return 如果状态改变需要重绘，返回true
     */
    public final boolean updateTintFilter() {
        if (tintList != null && tintMode != null) {
            // Colors missing for the current state fall back to transparent. Whenever a list is
            // set this returns true, even if the color did not change.
            int color = tintList.getColorForState(getState(), Color.TRANSPARENT);
            tintFilter = new PorterDuffColorFilter(color, tintMode);
            return true;
        } else {
            // Clearing asks for a redraw only if a filter was actually removed.
            boolean hadFilter = tintFilter != null;
            tintFilter = null;
            return hadFilter;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Setting an equal alpha skips the invalidate.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public void setTint(int tintColor) {
        // A single color becomes a one-color list, so it applies in every state.
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tintList = tint;
        if (updateTintFilter()) {
            invalidateSelf();
        }
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        this.tintMode = tintMode;
        if (updateTintFilter()) {
            invalidateSelf();
        }
    }

    public class TintState extends ConstantState {

        @Override
        public Drawable newDrawable() {
            return TintableDrawable.this;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
