/*
 * Draws a filled card with a drop shadow behind its children, optionally with a border and a
 * triangular pointer on one edge. The constructor reads all styling from XML attributes, sets
 * padding equal to the four shadow sizes and builds the paints. dispatchDraw then paints the card,
 * inset by those same sizes, before the children draw, so the children sit on the card and the
 * shadow falls in the padding band. With both triangle sizes above zero the outline comes from
 * createPath; otherwise a plain rounded rectangle is drawn. setCustomBackGroundColor and
 * setTriangleInfo change state after construction and redraw.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.norvavio.yun.meetingsdk.R;

public class ShadowViewCard extends FrameLayout {
    private static final int DEFAULT_VALUE_SHADOW_TOP_HEIGHT = 15;
    private static final int DEFAULT_VALUE_SHADOW_RIGHT_HEIGHT = 15;
    private static final int DEFAULT_VALUE_SHADOW_LEFT_HEIGHT = 15;
    private static final int DEFAULT_VALUE_SHADOW_BOTTOM_HEIGHT = 15;
    private static final int DEFAULT_VALUE_SHADOW_COLOR = R.color.meetingsdk_shadow_default_color;
    private static final int DEFAULT_VALUE_SHADOW_BACKGROUND_COLOR = R.color.meetingsdk_shadow_default_color;
    private static final int DEFAULT_VALUE_SHADOW_RADIUS = 10;
    private static final int DEFAULT_VALUE_SHADOW_OFFSET_X = 5;
    private static final int DEFAULT_VALUE_SHADOW_OFFSET_Y = 0;
    private static final int DEFAULT_VALUE_SHADOW_ROUND = 0;
    private Paint strokePaint = new Paint();
    private Paint shadowPaint = new Paint();
    private boolean isShowBorder;
    private int borderWidth;
    private int backgroundColor;
    private int borderColor;
    private int shadowRound;
    private int shadowTopHeight;
    private int shadowRightHeight;
    private int shadowBottomHeight;
    private int shadowLeftHeight;
    private int shadowColor;

    private int trianglePosition;
    private int triangleWidth;
    private int triangleHeight;
    private int triangleMarginStart;

    private int shadowRadius;
    private int shadowOffsetX;
    private int shadowOffsetY;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 15dp at density 2.75 gives
     * 41.25 + 0.5 = 41.75, stored as 41.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public ShadowViewCard(Context context) {
        this(context, null);
    }

    public ShadowViewCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowViewCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Must run after the attributes are read, since it copies borderColor, borderWidth and
     * backgroundColor into the paints. Later changes to those fields reach the paints only through
     * code that sets the paint directly.
     */
    private void initPaint() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setAntiAlias(true);

        shadowPaint.setColor(backgroundColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
    }

    private void initView(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowViewCard);
        shadowRound =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowRound, DEFAULT_VALUE_SHADOW_ROUND);
        shadowColor =
                a.getColor(R.styleable.ShadowViewCard_shadowColor, getResources().getColor(DEFAULT_VALUE_SHADOW_COLOR));

        shadowTopHeight =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowTopHeight,
                        dp2px(getContext(), DEFAULT_VALUE_SHADOW_TOP_HEIGHT));
        shadowRightHeight =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowRightHeight,
                        dp2px(getContext(), DEFAULT_VALUE_SHADOW_RIGHT_HEIGHT));
        shadowLeftHeight =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowLeftHeight,
                        dp2px(getContext(), DEFAULT_VALUE_SHADOW_LEFT_HEIGHT));
        shadowBottomHeight =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowBottomHeight,
                        dp2px(getContext(), DEFAULT_VALUE_SHADOW_BOTTOM_HEIGHT));

        shadowOffsetY =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowOffsetY,
                        dp2px(getContext(), DEFAULT_VALUE_SHADOW_OFFSET_Y));
        shadowOffsetX =
                a.getDimensionPixelSize(R.styleable.ShadowViewCard_shadowOffsetX,
                        dp2px(getContext(), DEFAULT_VALUE_SHADOW_OFFSET_X));

        // Read as a plain integer, not a dimension, so the blur radius handed to setShadowLayer is
        // in raw pixels and does not scale with density.
        shadowRadius = a.getInteger(R.styleable.ShadowViewCard_meetingsdk_shadowRadius,
                DEFAULT_VALUE_SHADOW_RADIUS);
        isShowBorder = a.getBoolean(R.styleable.ShadowViewCard_showBorder, false);
        // Without its own attribute, the border takes the shadow colour.
        borderColor = a.getColor(R.styleable.ShadowViewCard_borderColor, shadowColor);
        // dp2px(0) yields 0, so the border has no width unless one is set.
        borderWidth = a.getDimensionPixelSize(R.styleable.ShadowViewCard_borderWidth, dp2px(getContext(), 0f));
        backgroundColor = a.getColor(R.styleable.ShadowViewCard_backgroundColor,
                getResources().getColor(DEFAULT_VALUE_SHADOW_BACKGROUND_COLOR));

        trianglePosition = a.getInteger(R.styleable.ShadowViewCard_triangle_position, Gravity.TOP);
        triangleHeight = a.getDimensionPixelSize(R.styleable.ShadowViewCard_triangle_width, 0);
        triangleWidth = a.getDimensionPixelSize(R.styleable.ShadowViewCard_triangle_height, 0);

        // A margin of 0 centres the triangle on its edge; negative values are clamped to 0 and so
        // also centre it.
        triangleMarginStart = a.getDimensionPixelSize(R.styleable.ShadowViewCard_triangle_marginStart, 0);
        if (triangleMarginStart <= 0) {
            triangleMarginStart = 0;
        }
        a.recycle();

        // Children are inset by the four shadow sizes. This is the same band dispatchDraw leaves
        // around the card for the shadow and the triangle tip.
        setPadding(shadowLeftHeight, shadowTopHeight, shadowRightHeight, shadowBottomHeight);
        //关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initPaint();
    }

    /**
     * Builds the outline clockwise on screen, starting on the bottom edge just right of the
     * bottom-left corner. Each corner is a 90-degree arc of radius shadowRound, and a triangle is
     * spliced into the straight part of the edge named by trianglePosition. triangleWidth serves
     * both as the half-length of the triangle's base and as how far its tip sticks out;
     * triangleHeight plays no part in the shape.
     */
    public Path createPath() {
        float left = shadowLeftHeight;
        float top = shadowTopHeight;
        float right = getWidth() - shadowRightHeight;
        float bottom = getHeight() - shadowBottomHeight;
        float trianglePadding = triangleWidth;
        Path path = new Path();

        path.moveTo(left + shadowRound, bottom);
        path.arcTo(new RectF(left, bottom - shadowRound * 2, left + shadowRound * 2, bottom), 90, 90);
        path.lineTo(left, bottom - shadowRound);

        if (trianglePosition == Gravity.LEFT) {
            // Example with top 30, bottom 230, radius 10 and width 20. Margin 0 gives centre 130,
            // a base from 110 to 150 and the tip at (left - 20, 130). Margin 5 gives centre 35,
            // and the base is clamped to 40..55, so the tip moves to 47.5 and the triangle narrows
            // rather than cutting into the corner arc.
            float centerY = triangleMarginStart == 0 ? ((bottom + top) / 2) : (top + triangleMarginStart);
            float triangleStart = Math.max(centerY - trianglePadding, top + shadowRound);
            float triangleEnd = Math.min(centerY + trianglePadding, bottom - shadowRound);
            path.lineTo(left, triangleStart);
            path.lineTo(left - trianglePadding, (triangleStart + triangleEnd) / 2);
            path.lineTo(left, triangleEnd);
        }

        path.lineTo(left, top + shadowRound);
        path.arcTo(new RectF(left, top, left + shadowRound * 2, top + shadowRound * 2), 180, 90);

        path.lineTo(left + shadowRound, top);
        if (trianglePosition == Gravity.TOP) {
            // Same clamping along the top edge: the base never starts before the end of the
            // top-left arc or ends past the start of the top-right arc. The tip points up into the
            // top padding.
            float centerX = triangleMarginStart == 0 ? ((left + right) / 2) : (left + triangleMarginStart);
            float triangleStart = Math.max(centerX - trianglePadding, left + shadowRound);
            float triangleEnd = Math.min(centerX + trianglePadding, right - shadowRound);
            path.lineTo(triangleStart, top);
            path.lineTo((triangleStart + triangleEnd) / 2, top - trianglePadding);
            path.lineTo(triangleEnd, top);
        }

        path.lineTo(right - shadowRound, top);
        path.arcTo(new RectF(right - shadowRound * 2, top, right, top + shadowRound * 2), 270, 90);

        path.lineTo(right, top + shadowRound);
        if (trianglePosition == Gravity.RIGHT) {
            float centerY = triangleMarginStart == 0 ? ((bottom + top) / 2) : (top + triangleMarginStart);
            float triangleStart = Math.max(centerY - trianglePadding, top + shadowRound);
            float triangleEnd = Math.min(centerY + trianglePadding, bottom - shadowRound);
            path.lineTo(right, triangleStart);
            path.lineTo(right + trianglePadding, (triangleStart + triangleEnd) / 2);
            path.lineTo(right, triangleEnd);
        }

        path.lineTo(right, bottom - shadowRound);
        path.arcTo(new RectF(right - shadowRound * 2, bottom - shadowRound * 2, right, bottom), 0, 90);


        path.lineTo(right - shadowRound, bottom);
        if (trianglePosition == Gravity.BOTTOM) {
            float centerX = triangleMarginStart == 0 ? ((left + right) / 2) : (left + triangleMarginStart);
            // The bottom edge is traversed right to left, so the start is the right end (min) and
            // the end is the left end (max), the reverse of the top edge.
            float triangleStart = Math.min(centerX + trianglePadding, right - shadowRound);
            float triangleEnd = Math.max(centerX - trianglePadding, left + shadowRound);
            path.lineTo(triangleStart, bottom);
            path.lineTo((triangleStart + triangleEnd) / 2, bottom + trianglePadding);
            path.lineTo(triangleEnd, bottom);
        }

        path.lineTo(left + shadowRound, bottom);
        path.close();
        return path;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Both triangle sizes must be positive for the path outline to be used, even though only
        // triangleWidth shapes it.
        if (triangleWidth > 0 && triangleHeight > 0) {
            Path path = createPath();
            // The shadow layer is set on the fill paint right before each draw, so the shadow
            // follows the card's outline. The stroke paint is never given one, so the border casts
            // no shadow.
            shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
            canvas.drawPath(path, shadowPaint);
            if (isShowBorder) {
                canvas.drawPath(path, strokePaint);
            }
        } else {
            // Same inset as createPath and the padding, so the plain card fills exactly the area
            // left for the children.
            final float mLeft = shadowLeftHeight;
            final float mTop = shadowTopHeight;
            final float mRight = getWidth() - shadowRightHeight;
            final float mBottom = getHeight() - shadowBottomHeight;
            shadowPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
            RectF rect = new RectF(mLeft, mTop, mRight, mBottom);
            canvas.drawRoundRect(rect, shadowRound, shadowRound, shadowPaint); // 画内圆 + 阴影
            if (isShowBorder) {
                canvas.drawRoundRect(rect, shadowRound, shadowRound, strokePaint); // 边框
            }
        }
        canvas.save();
        // The children draw after the card, and so appear on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes a colour resource id, not a colour value. The id is resolved here and written straight
     * to the fill paint, since initPaint is not called again.
     */
    public void setCustomBackGroundColor(int customBackGroundColor) {
        if (getResources() == null) {
            return;
        }
        this.backgroundColor = getResources().getColor(customBackGroundColor);
        shadowPaint.setColor(this.backgroundColor);
        invalidate();
    }

    /**
     * The triangle is drawn only when both width and height are above 0. trianglePosition is
     * compared with Gravity.LEFT, TOP, RIGHT and BOTTOM, and any other value draws no triangle.
     */
    public void setTriangleInfo(int trianglePosition, int triangleMarginStart, int triangleWidth, int triangleHeight) {
        this.trianglePosition = trianglePosition;
        this.triangleMarginStart = triangleMarginStart;
        this.triangleWidth = triangleWidth;
        this.triangleHeight = triangleHeight;
        invalidate();
    }
}
