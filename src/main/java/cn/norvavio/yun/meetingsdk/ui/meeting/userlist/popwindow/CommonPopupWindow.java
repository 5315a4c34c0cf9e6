package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

/**
 * A popup window showing one layout, of the given size; it closes on a touch outside.
 * Subclasses look up their views in initView and wire them in initEvent.
 */
public abstract class CommonPopupWindow extends PopupWindow {
    private final Context context;

    public CommonPopupWindow(Context context, int layoutId, int width, int height) {
        super(LayoutInflater.from(context).inflate(layoutId, null), width, height, true);
        this.context = context;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        initView();
        initEvent();
    }

    public Context getContext() {
        return context;
    }

    public abstract void initView();

    public abstract void initEvent();
}
