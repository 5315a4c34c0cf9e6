/*
 * Drops the title bar at construction. In onStart, each time the dialog shows, it applies the
 * LayoutOpinion to the window; a null opinion means centred and wrapped to the content. The window
 * background is made transparent so the content draws its own frame. Subclasses set the opinion
 * with setLayoutOpinion before showing.
 */
package cn.norvavio.yun.meetingbase.common.base.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog whose window is placed by a LayoutOpinion (gravity and size) when it starts.
 */
public class BaseDialog extends Dialog {

    /**
     * Where and how big the dialog window is. fullScreen makes it fill the screen.
     */
    public static class LayoutOpinion {
        public int gravity;
        public int width;
        public int height;
        public boolean fullScreen;

        public LayoutOpinion(int gravity, int width, int height, boolean fullScreen) {
            this.gravity = gravity;
            this.width = width;
            this.height = height;
            this.fullScreen = fullScreen;
        }

        /**
         * As wide as the screen, as tall as the content.
         */
        public LayoutOpinion(int gravity, boolean fullScreen) {
            // MATCH_PARENT width and WRAP_CONTENT height. With Gravity.BOTTOM this gives a
            // full-width sheet as tall as its content.
            this(gravity, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, fullScreen);
        }
    }

    protected LayoutOpinion layoutOpinion;

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before any content is set, which the constructor
        // guarantees.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Read in onStart, so a change takes effect the next time the dialog starts.
     */
    public void setLayoutOpinion(LayoutOpinion layoutOpinion) {
        this.layoutOpinion = layoutOpinion;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutOpinion opinion = layoutOpinion != null ? layoutOpinion
                : new LayoutOpinion(Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = opinion.gravity;
        // fullScreen overrides width and height: LayoutOpinion(Gravity.TOP, 400, 300, true) still
        // fills the screen, and gravity is still applied.
        lp.width = opinion.fullScreen ? WindowManager.LayoutParams.MATCH_PARENT : opinion.width;
        lp.height = opinion.fullScreen ? WindowManager.LayoutParams.MATCH_PARENT : opinion.height;
        window.setAttributes(lp);
    }
}
