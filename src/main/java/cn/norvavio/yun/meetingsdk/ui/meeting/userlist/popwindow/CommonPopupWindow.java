package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow over a layout: subclasses find their views in initView and set their listeners in
 * initEvent; both run once the content is inflated, before the window is first shown.
 */
public abstract class CommonPopupWindow {
    protected final Context context;
    protected final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutId, int width, int height) {
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        this.popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initEvent();
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /** Dismisses on an outside touch. */
    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Shows the popup placed against the anchor as the gravity says, moved by the offsets. With
     * flipWhenNoRoom, a popup that would run past the bottom of the screen goes above the anchor.
     */
    public void showBashOfAnchor(View anchor, LayoutGravity layoutGravity, int xOffset, int yOffset, boolean flipWhenNoRoom) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] offset = layoutGravity.getOffset(anchor, width, height);
        int y = offset[1] + yOffset;
        if (flipWhenNoRoom) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            if (location[1] + anchor.getHeight() + y + height > screenHeight) {
                y = -anchor.getHeight() - height - yOffset;
            }
        }
        popupWindow.showAsDropDown(anchor, offset[0] + xOffset, y);
    }
}
