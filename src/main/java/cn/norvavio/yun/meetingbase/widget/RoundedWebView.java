package cn.norvavio.yun.meetingbase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

/**
 * A WebView whose corners are covered in cornerColor outside a rounded rectangle of radius
 * rect_Radius.
 */
public class RoundedWebView extends WebView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int radius;

    public RoundedWebView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCornerColor(int color) {
        paint.setColor(color);
    }

    public void setRect_Radius(int radius) {
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        // The page scrolls under a fixed frame, so the mask follows the scroll offset.
        float left = getScrollX();
        float top = getScrollY();
        rect.set(left, top, left + getWidth(), top + getHeight());
        path.reset();
        path.addRect(rect, Path.Direction.CW);
        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }
}
