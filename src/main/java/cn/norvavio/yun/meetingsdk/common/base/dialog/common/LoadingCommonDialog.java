/*
 * Non-cancellable, centered dialog showing a title, a progress line and one positive button. The
 * text setters post their change to the target view's queue, so they may be called off the UI
 * thread and take effect later. A tap on the button records confirmation and then forwards to an
 * optional listener.
 */
package cn.norvavio.yun.meetingsdk.common.base.dialog.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;

public class LoadingCommonDialog extends Dialog {
    public TextView titleTextView;
    public TextView progressTextView;
    public TextView positiveTextView;
    public View.OnClickListener positiveListener;
    /**
     * Volatile so that a thread other than the UI thread that polls isConfirmed sees the value set
     * by the click handler; nothing here ever sets it back to false.
     */
    public volatile boolean confirmed = false;

    public LoadingCommonDialog(Context context) {
        super(context, R.style.meetingbase_DialogStyle);
        initView();
    }

    private boolean setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
        return confirmed;
    }

    private void applyProgress(String str) {
        progressTextView.setText(str);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setPositiveText(String text) {
        if (null != positiveTextView) {
            // Unlike setTitle and setProgressText, a null text is not filtered here;
            // applyPositiveText turns it into an empty string when the post runs.
            positiveTextView.post(() -> LoadingCommonDialog.this.applyPositiveText(text));
        }
    }

    public void setTitle(String text) {
        // A null text is ignored, which leaves the previous title in place.
        if (null != titleTextView && text != null) {
            titleTextView.post(() -> LoadingCommonDialog.this.applyTitle(text));
        }
    }

    public void setProgressText(String text) {
        if (null != progressTextView && text != null) {
            progressTextView.post(() -> LoadingCommonDialog.this.applyProgress(text));
        }
    }

    private void applyTitle(String str) {
        titleTextView.setText(str);
    }

    /**
     * Runs from the constructor. If the context is null, the views stay null and every setter
     * becomes a no-op because of its null check.
     */
    public void initView() {
        if (getContext() == null) {
            return;
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.meetingbase_dialog_loading_common_content, null);
        LinearLayout dialogLoadingView = contentView.findViewById(R.id.dialog_loading_view);
        titleTextView = contentView.findViewById(R.id.tv_title);
        progressTextView = contentView.findViewById(R.id.tv_progress);
        positiveTextView = contentView.findViewById(R.id.positiveTextView);
        positiveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the listener runs, so the listener already sees
                // isConfirmed() as true.
                setConfirmed(true);
                if (null != getPositiveListener()) {
                    getPositiveListener().onClick(view);
                }
            }
        });
        // Neither back press nor an outside touch closes the dialog, so closing is left to code
        // that calls dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Only the inner loading container becomes the content, with -1 meaning MATCH_PARENT in
        // both directions. The window is then made full width, as tall as its content, and
        // centered.
        setContentView(dialogLoadingView, new LinearLayout.LayoutParams(-1, -1));
        Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setGravity(Gravity.CENTER);
            win.setAttributes(params);
        }
    }

    private void applyPositiveText(String str) {
        positiveTextView.setText(str == null ? "" : str);
    }

    public View.OnClickListener getPositiveListener() {
        return positiveListener;
    }

    public void setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
