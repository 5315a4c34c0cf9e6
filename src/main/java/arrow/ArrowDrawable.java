/*
 * Draws a rounded-rectangle bubble with a diamond-shaped arrow marker and an optional blurred
 * shadow. The constructor sets defaults in init and then overrides them with XML attributes.
 * onBoundsChange rebuilds the single arrowPath from the bounds, gravity flags, sizes and offsets.
 * draw paints that path twice: once blurred for the shadow, then once solid. applyPadding grows a
 * host view's padding so content clears the shadow and arrow, and every gravity test goes through
 * hasFlag and the private bit constants.
 */
package arrow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.norvavio.yun.meetingsdk.R;

public class ArrowDrawable extends Drawable {
    /**
     * Stays null until the first onBoundsChange, so draw paints nothing before bounds are set.
     */
    public Path arrowPath;
    public Paint paint;
    public int bgColor;
    public int shadowColor;
    public int arrowHeight;
    public int shadowSize;
    public int radius;
    public int extraOffsetX;
    public int extraOffsetY;
    public int gravity;
    public boolean paddingApplied;
    /**
     * Scales both colour alphas in draw; for example, bgColor alpha 255 with drawAlpha 128 gives
     * 255 * 128 / 255 = 128.
     */
    private int drawAlpha = 255;

    public ArrowDrawable(Context context, AttributeSet attrs) {
        // init must run first, because applyAttribute passes the current field values as defaults,
        // so any attribute missing from XML keeps init's value.
        init(context);
        loadAttributes(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (arrowPath != null) {
            if (shadowSize > 0) {
                // An OUTER blur paints only outside the shape's edge, so the shadow forms a halo
                // and does not darken the inside of the bubble.
                paint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.OUTER));
                paint.setColor(shadowColor);
                paint.setAlpha(Color.alpha(shadowColor) * drawAlpha / 255);
                canvas.drawPath(arrowPath, paint);
            }
            // The paint is shared by both passes, so the blur must be removed or the body would be
            // drawn as a blur too.
            paint.setMaskFilter(null);
            paint.setColor(bgColor);
            // Integer arithmetic; the default shadow alpha 0x33 (51) stays 51 at drawAlpha 255 and
            // becomes 51 * 100 / 255 = 20 at drawAlpha 100.
            paint.setAlpha(Color.alpha(bgColor) * drawAlpha / 255);
            canvas.drawPath(arrowPath, paint);
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (arrowPath == null) {
            arrowPath = new Path();
        } else {
            arrowPath.reset();
        }
        // Starting from bounds shrunk by shadowSize on every side leaves room inside the bounds
        // for the outer blur.
        RectF rectSelf = new RectF(bounds);
        rectSelf.inset(shadowSize, shadowSize); // layout_margin because of shadow
        PointF pointArrow = new PointF();

        // The if/else chains mean only the first matching flag in each axis counts, and with no
        // horizontal flag set, x stays 0 from the new PointF.
        if (hasFlag(ArrowDrawable.HORIZONTAL_LEFT)) {
            // For edge gravity the body is shrunk by arrowHeight and the arrow centre sits on the
            // new edge, so half the diamond sticks out; with left 10 and arrowHeight 6, the body
            // starts at 16 and the diamond spans 10 to 22.
            pointArrow.x = rectSelf.left += arrowHeight;
        } else if (hasFlag(ArrowDrawable.HORIZONTAL_LEFT_RADIUS)) {
            // The RADIUS variants keep the body full size and place the centre arrowHeight inside
            // the edge; the clamp below then moves it past the corner radius.
            pointArrow.x = rectSelf.left + arrowHeight;
        } else if (hasFlag(ArrowDrawable.HORIZONTAL_CENTER)) {
            // The inset is the same on both sides, so this is also rectSelf's centre.
            pointArrow.x = bounds.centerX();
        } else if (hasFlag(ArrowDrawable.HORIZONTAL_RIGHT_RADIUS)) {
            pointArrow.x = rectSelf.right - arrowHeight;
        } else if (hasFlag(ArrowDrawable.HORIZONTAL_RIGHT)) {
            pointArrow.x = rectSelf.right -= arrowHeight;
        }

        if (hasFlag(ArrowDrawable.VERTICAL_TOP)) {
            pointArrow.y = rectSelf.top += arrowHeight;
        } else if (hasFlag(ArrowDrawable.VERTICAL_TOP_RADIUS)) {
            pointArrow.y = rectSelf.top + arrowHeight;
        } else if (hasFlag(ArrowDrawable.VERTICAL_CENTER)) {
            pointArrow.y = bounds.centerY();
        } else if (hasFlag(ArrowDrawable.VERTICAL_BOTTOM_RADIUS)) {
            pointArrow.y = rectSelf.bottom - arrowHeight;
        } else if (hasFlag(ArrowDrawable.VERTICAL_BOTTOM)) {
            pointArrow.y = rectSelf.bottom -= arrowHeight;
        }

        // Offsets are added before clamping, so they can shift the arrow along the edge but never
        // push it beyond the limits below.
        pointArrow.x += extraOffsetX;
        pointArrow.y += extraOffsetY;

        if (hasFlag(ArrowDrawable.HORIZONTAL_LEFT_RADIUS) || hasFlag(ArrowDrawable.HORIZONTAL_CENTER) || hasFlag(ArrowDrawable.HORIZONTAL_RIGHT_RADIUS)) {
            // With a body from 0 to 100, radius 4 and arrowHeight 6, x is held between 10 and 90,
            // so the diamond's side points at x ± 6 stay clear of the rounded corners.
            pointArrow.x = Math.max(pointArrow.x, rectSelf.left + radius + arrowHeight);
            pointArrow.x = Math.min(pointArrow.x, rectSelf.right - radius - arrowHeight);
        }

        if (hasFlag(ArrowDrawable.HORIZONTAL_LEFT) || hasFlag(ArrowDrawable.HORIZONTAL_RIGHT)) {
            // Edge gravities start exactly on the body's edge, so this clamp only limits how far
            // the extra offset can move the arrow.
            pointArrow.x = Math.max(pointArrow.x, rectSelf.left);
            pointArrow.x = Math.min(pointArrow.x, rectSelf.right);
        }

        if (hasFlag(ArrowDrawable.VERTICAL_TOP_RADIUS) || hasFlag(ArrowDrawable.VERTICAL_CENTER) || hasFlag(ArrowDrawable.VERTICAL_BOTTOM_RADIUS)) {
            pointArrow.y = Math.max(pointArrow.y, rectSelf.top + radius + arrowHeight);
            pointArrow.y = Math.min(pointArrow.y, rectSelf.bottom - radius - arrowHeight);
        }

        if (hasFlag(ArrowDrawable.VERTICAL_TOP) || hasFlag(ArrowDrawable.VERTICAL_BOTTOM)) {
            pointArrow.y = Math.max(pointArrow.y, rectSelf.top);
            pointArrow.y = Math.min(pointArrow.y, rectSelf.bottom);
        }

        /*目的是形成一个菱形的三角样*/
        Path pTriangle = new Path();
        // The diamond has four points, each arrowHeight from the centre: left, top, right and
        // bottom.
        pTriangle.moveTo(pointArrow.x - arrowHeight, pointArrow.y);
        pTriangle.lineTo(pointArrow.x, pointArrow.y - arrowHeight);
        pTriangle.lineTo(pointArrow.x + arrowHeight, pointArrow.y);
        pTriangle.lineTo(pointArrow.x, pointArrow.y + arrowHeight);
        pTriangle.close();


        // Both shapes go into one path so a single drawPath fills the body and arrow together in
        // each pass.
        arrowPath.addRoundRect(rectSelf, radius, radius, Path.Direction.CW);
        arrowPath.addPath(pTriangle);

        // Redraws with the new geometry.
        invalidateSelf();
    }

    public final void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        bgColor = 0xff000000;
        shadowColor = 0x33000000;

        // On a screen of density 2, these defaults become 12 px for the arrow and 8 px for the
        // radius.
        arrowHeight = dpToPx(context, 6);
        radius = dpToPx(context, 4);

        shadowSize = 0;
        extraOffsetX = 0;
        extraOffsetY = 0;

        gravity = ArrowDrawable.VERTICAL_BOTTOM | ArrowDrawable.HORIZONTAL_CENTER;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow and the alpha scaling leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        drawAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter sits on the shared paint, so it affects both the shadow and the body passes.
        paint.setColorFilter(cf);
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        // getIndexCount and getIndex visit only attributes actually set, and recycle must come
        // after the last read.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.ArrowDrawable);
        final int indexCount = t.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            applyAttribute(t.getIndex(i), t);
        }
        t.recycle();
    }

    public final void applyAttribute(int index, TypedArray t) {
        if (index == R.styleable.ArrowDrawable_ad_bgColor) {
            bgColor = t.getColor(index, bgColor);
        } else if (index == R.styleable.ArrowDrawable_ad_shadowColor) {
            shadowColor = t.getColor(index, shadowColor);
        } else if (index == R.styleable.ArrowDrawable_ad_arrowHeight) {
            arrowHeight = t.getDimensionPixelSize(index, arrowHeight);
        } else if (index == R.styleable.ArrowDrawable_ad_shadowSize) {
            shadowSize = t.getDimensionPixelSize(index, shadowSize);
        } else if (index == R.styleable.ArrowDrawable_ad_radius) {
            radius = t.getDimensionPixelSize(index, radius);
        } else if (index == R.styleable.ArrowDrawable_ad_arrowExtraOffsetX) {
            extraOffsetX = t.getDimensionPixelSize(index, extraOffsetX);
        } else if (index == R.styleable.ArrowDrawable_ad_arrowExtraOffsetY) {
            extraOffsetY = t.getDimensionPixelSize(index, extraOffsetY);
        } else if (index == R.styleable.ArrowDrawable_ad_arrowGravity) {
            // Flags combine bitwise; the default VERTICAL_BOTTOM | HORIZONTAL_CENTER is 0x0010 |
            // 0x0080 = 0x0090.
            gravity = t.getInt(index, gravity);
        }
    }

    /**
     * Runs once per drawable, because the view padding read here would already include an earlier
     * call's additions. Adds shadowSize on every side and arrowHeight on at most one side, using
     * left/right padding.
     */
    public void applyPadding(View view) {
        if (paddingApplied) {
            return;
        }
        // The flag is set before the padding is read, so a second call returns at once.
        paddingApplied = true;
        Rect padding = new Rect();
        padding.left = view.getPaddingLeft() + shadowSize;
        padding.top = view.getPaddingTop() + shadowSize;
        padding.right = view.getPaddingRight() + shadowSize;
        padding.bottom = view.getPaddingBottom() + shadowSize;

        // LEFT is checked before TOP, RIGHT and BOTTOM; CENTER and RADIUS gravities add no arrow
        // space.
        if (hasFlag(ArrowDrawable.HORIZONTAL_LEFT)) {
            padding.left += arrowHeight;
        } else if (hasFlag(ArrowDrawable.VERTICAL_TOP)) {
            padding.top += arrowHeight;
        } else if (hasFlag(ArrowDrawable.HORIZONTAL_RIGHT)) {
            padding.right += arrowHeight;
        } else if (hasFlag(ArrowDrawable.VERTICAL_BOTTOM)) {
            padding.bottom += arrowHeight;
        }

        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    public final boolean hasFlag(int flag) {
        // All bits of flag must be set; each constant is a single bit, so this tests that one bit.
        return (gravity & flag) == flag;
    }

    /**
     * Horizontal bits (0x20 to 0x200) and vertical bits (0x1 to 0x10) do not overlap, so one of
     * each can be combined.
     */
    private static final int HORIZONTAL_LEFT = 0x0020;
    private static final int HORIZONTAL_LEFT_RADIUS = 0x0040;
    private static final int HORIZONTAL_CENTER = 0x0080;
    private static final int HORIZONTAL_RIGHT_RADIUS = 0x0100;
    private static final int HORIZONTAL_RIGHT = 0x0200;
    private static final int VERTICAL_TOP = 0x0001;
    private static final int VERTICAL_TOP_RADIUS = 0x0002;
    private static final int VERTICAL_CENTER = 0x0004;
    private static final int VERTICAL_BOTTOM_RADIUS = 0x0008;
    private static final int VERTICAL_BOTTOM = 0x0010;

    public static int dpToPx(Context context, float dp) {
        // The cast truncates; for example, 4 dp at density 1.33 gives 5.32, which becomes 5 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,context.getResources().getDisplayMetrics());
    }
}
