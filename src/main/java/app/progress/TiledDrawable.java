/*
 * Draws a wrapped drawable repeatedly across its bounds, scaled so the drawable's intrinsic height
 * fills the height. With no tile count it repeats edge to edge from the left. With a count it
 * centres that many copies in equal slots.
 */
package app.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class TiledDrawable extends TintableDrawable {

    public Drawable drawable;
    /**
     * -1 selects edge-to-edge tiling; ProgressDrawable replaces it with the style's thickness.
     */
    public int tileCount = -1;

    public TiledDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable mutate() {
        drawable = drawable.mutate();
        return this;
    }

    public void setTileCount(int tileCount) {
        this.tileCount = tileCount;
        invalidateSelf();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        // Alpha and the effective tint or color filter are pushed onto the child on every draw,
        // because the child paints itself.
        drawable.setAlpha(getAlpha());
        ColorFilter ef = getEffectiveColorFilter();
        drawable.setColorFilter(ef);
        int drawableHeight = drawable.getIntrinsicHeight();
        // Example: a height of 24 with an intrinsic height of 12 gives a scale of 2, so a width of
        // 200 becomes 100 in drawable units.
        float scale = (float) height / drawableHeight;
        canvas.scale(scale, scale);
        float scaledWidth = width / scale;
        if (tileCount < 0) {
            int drawableWidth = drawable.getIntrinsicWidth();
            // Tiles step by the intrinsic width, so the last one may run past the right edge.
            for (int x = 0; x < scaledWidth; x += drawableWidth) {
                drawable.setBounds(x, 0, x + drawableWidth, drawableHeight);
                drawable.draw(canvas);
            }
        } else {
            // Example: a scaled width of 100 with a count of 4 gives slots of 25 and centres at
            // 12.5, 37.5, 62.5 and 87.5.
            float tile = scaledWidth / tileCount;
            for (int i = 0; i < tileCount; i++) {
                int drawableWidth = drawable.getIntrinsicWidth();
                float center = tile * (i + 0.5f);
                float offset = drawableWidth / 2f;
                drawable.setBounds(Math.round(center - offset), 0, Math.round(center + offset), drawableHeight);
                drawable.draw(canvas);
            }
        }
    }
}
