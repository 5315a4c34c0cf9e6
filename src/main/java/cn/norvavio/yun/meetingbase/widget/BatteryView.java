/*
 * Draws a battery icon made of a stroked outline, a cap on the right and an inner bar whose length
 * scales with the level. Each setter invalidates to trigger a redraw. All sizes are derived from
 * the view's current width and height on every draw.
 */
package cn.norvavio.yun.meetingbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the level (0..100); red at 20 and below.
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level = 100;
    private int outlineColor = Color.WHITE;
    private int capColor = Color.WHITE;
    private int fillColor = Color.WHITE;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBattery(int level) {
        // Clamps the level to 0..100, so 150 shows full and -5 shows empty.
        this.level = Math.max(0, Math.min(100, level));
        invalidate();
    }

    /** The colours (resource ids) of the outline, the cap and the level's fill (red stays for a low level). */
    public void setBatteryColor(int outlineColorRes, int capColorRes, int fillColorRes) {
        // The arguments are colour resource ids, resolved to colour values here.
        outlineColor = getContext().getColor(outlineColorRes);
        capColor = getContext().getColor(capColorRes);
        fillColor = getContext().getColor(fillColorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The stroke is a tenth of the height but at least 1 px, and the cap takes the right tenth
        // of the width. For example, a 100x40 view gives stroke 4, cap 10 and body 90.
        float stroke = Math.max(1f, h / 10f);
        float capW = w / 10f;
        float bodyW = w - capW;
        paint.setColor(outlineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so that the whole stroke lies inside the body.
        canvas.drawRect(stroke / 2, stroke / 2, bodyW - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(capColor);
        canvas.drawRect(bodyW, h / 3, w, h * 2 / 3, paint);
        paint.setColor(level <= 20 ? Color.RED : fillColor);
        float inner = bodyW - 2 * stroke;
        // The fill starts 1.5 strokes in and spans inner minus one stroke at level 100. For 100x40
        // at level 50, inner is 82 and the fill runs from x 6 to 6 + 78 × 0.5 = 45, leaving a 2 px
        // gap inside the outline.
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + (inner - stroke) * level / 100f,
                h - stroke * 1.5f, paint);
    }
}
