package cn.norvavio.yun.meetingbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery icon: an outline with a cap on the right, filled to the level (red at 20 % and below).
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int battery = 100;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBattery(int battery) {
        this.battery = Math.max(0, Math.min(100, battery));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float stroke = Math.max(1f, h / 12f), cap = w / 12f;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, paint);
        paint.setColor(battery <= 20 ? Color.RED : Color.WHITE);
        float inner = w - cap - 2 * stroke;
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + (inner - stroke) * battery / 100f, h - stroke * 1.5f, paint);
    }
}
