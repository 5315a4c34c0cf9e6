/*
 * Builds the dialog's view once in onCreate from dialogParams. For a custom layout that is only
 * the subclass view. Otherwise it is the common layout: title, message, the subclass view in the
 * content slot, and two buttons. Params and listeners should be set before show. After that,
 * updateMessage is the only way to change the text shown. The yes path asks the subclass for
 * getResult at click time, so the result reflects the view's current state.
 */
package cn.norvavio.yun.meetingbase.common.base.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;

/**
 * A dialog with a title, a message, the subclass's own view and a negative and a positive button.
 * The positive button hands getResult() to the yes listener, the negative one calls the no
 * listener; both then dismiss.
 */
public abstract class CommonBaseDialog<T> extends BaseDialog {

    public interface onYesOnclickListener<T> {
        void onYesClick(T data);
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    /**
     * Starts as empty params, so onCreate works even if setDialogParams is never called: no title,
     * no message, the layout's own button texts and colours, and a centred wrap-content window.
     */
    protected DialogParams<T> dialogParams = new DialogParams<>();
    private onYesOnclickListener<T> yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    /**
     * Set only when the common layout is built. It stays null for custom layouts and before
     * onCreate, so updateMessage then only stores the text.
     */
    private TextView messageView;

    public CommonBaseDialog(Context context) {
        super(context);
    }

    public abstract View createView(Context context, LayoutInflater inflater);

    public abstract T getResult();

    public void setDialogParams(DialogParams<T> dialogParams) {
        // Null params are replaced with empty ones. The window opinion is handed to BaseDialog at
        // once, so it also applies if onCreate has already run, because onStart reads it.
        this.dialogParams = dialogParams != null ? dialogParams : new DialogParams<>();
        setLayoutOpinion(this.dialogParams.layoutOpinion);
    }

    public CommonBaseDialog<T> setYesOnclickListener(onYesOnclickListener<T> listener) {
        this.yesOnclickListener = listener;
        return this;
    }

    public CommonBaseDialog<T> setNoOnclickListener(onNoOnclickListener listener) {
        this.noOnclickListener = listener;
        return this;
    }

    /**
     * Replaces the message while the dialog is shown.
     */
    public void updateMessage(String message) {
        dialogParams.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The subclass view is built before the layout mode is chosen, so createView runs in both
        // modes.
        View custom = createView(context, inflater);
        DialogParams<T> params = dialogParams;
        // Applied again because the protected dialogParams field may have been assigned directly,
        // bypassing setDialogParams.
        setLayoutOpinion(params.layoutOpinion);
        // A custom layout has no title, message or buttons, so the yes and no listeners are never
        // called. The subclass has to wire its own controls.
        if (params.isCustomLayout) {
            if (custom != null) {
                setContentView(custom);
            }
            return;
        }
        View root = inflater.inflate(R.layout.meetingbase_dialog_common, null);
        TextView titleView = root.findViewById(R.id.meetingbase_dialog_title);
        messageView = root.findViewById(R.id.meetingbase_dialog_message);
        ViewGroup content = root.findViewById(R.id.meetingbase_dialog_content);
        TextView negative = root.findViewById(R.id.meetingbase_dialog_negative);
        TextView positive = root.findViewById(R.id.meetingbase_dialog_positive);

        titleView.setText(params.title);
        titleView.setVisibility(TextUtils.isEmpty(params.title) ? View.GONE : View.VISIBLE);
        // Goes through updateMessage so the first message follows the same rule as later updates:
        // empty or null hides the line.
        updateMessage(params.message);
        // Zero means unset. The colour fields hold resource ids, and 0 is never a valid resource
        // id.
        if (params.messageColor != 0) {
            messageView.setTextColor(context.getResources().getColor(params.messageColor));
        }
        // Size is in dp. A value of 0 or less keeps the layout's size.
        if (params.messageTextSize > 0) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, params.messageTextSize);
        }
        if (custom != null) {
            content.addView(custom);
        }
        // Null keeps the layout's own button text, while an empty string would blank it.
        if (params.negativeTxt != null) {
            negative.setText(params.negativeTxt);
        }
        if (params.negativeColor != 0) {
            negative.setTextColor(context.getResources().getColor(params.negativeColor));
        }
        if (params.positiveTxt != null) {
            positive.setText(params.positiveTxt);
        }
        if (params.positiveColor != 0) {
            positive.setTextColor(context.getResources().getColor(params.positiveColor));
        }
        negative.setOnClickListener(v -> {
            if (noOnclickListener != null) {
                noOnclickListener.onNoClick();
            }
            dismiss();
        });
        // getResult is called only when a yes listener is set. Either way the dialog dismisses
        // after the click.
        positive.setOnClickListener(v -> {
            if (yesOnclickListener != null) {
                yesOnclickListener.onYesClick(getResult());
            }
            dismiss();
        });
        setContentView(root);
    }
}
