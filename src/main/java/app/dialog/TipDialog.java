/*
 * Shows a custom tip dialog with an optional title, an optional message and one positive button,
 * using the same fit width as FitWidthDialog. The constructors set the params' layout and install
 * the params. The color, text and listener setters must run before createView, because createView
 * reads those fields once. A click on the button runs the positive listener and then dismisses the
 * dialog.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.util.SystemUiUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;

public class TipDialog extends CommonBaseDialog<Boolean> implements View.OnClickListener {

    public String title;
    public String message;
    public TextView titleView;
    public TextView messageView;
    public View.OnClickListener positiveListener;
    public int positiveColor = android.R.color.black;
    public String positiveText = "我知道了";
    public TextView positiveView;
    /**
     * Created when the fields are initialized, so it already exists when the constructor sets its
     * layout.
     */
    public final DialogParams<Boolean> params = new DialogParams<Boolean>().setIsCustomLayout(true);

    public TipDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        // getFitWidth runs during construction and uses only its context argument, not any fields.
        params.setLayoutOpinion(new BaseDialog.LayoutOpinion(Gravity.CENTER, getFitWidth(context, 0), LayoutParams.WRAP_CONTENT, false));
        setDialogParams(params);
    }

    public TipDialog(Context context, String title, String message, String positiveText) {
        super(context);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        params.setLayoutOpinion(new BaseDialog.LayoutOpinion(Gravity.CENTER, getFitWidth(context, 0), LayoutParams.WRAP_CONTENT, false));
        setDialogParams(params);
    }

    @Override
    public View createView(Context context, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.meetingsdk_dialog_tip_layout, null);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        positiveView = view.findViewById(R.id.positiveTextView);

        positiveView.setOnClickListener(this);
        // A null or empty message or title hides its view instead of showing blank text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (positiveView != null) {
            // positiveColor is a color resource id resolved here, so setPositiveColor expects an
            // R.color id, not an ARGB value.
            positiveView.setTextColor(context.getResources().getColor(positiveColor));
            // A null text leaves the label that the layout defines.
            if (positiveText != null) {
                positiveView.setText(positiveText);
            }
        }

        return view;
    }


    /**
     * 最大宽度  空间最多等，比例为0.83，最大311dp
     */
    public final int getFitWidth(Context context, int width) {
        // The smaller of 83% of the screen width and 311 dp; a positive request is capped by that
        // value.
        int screenWidth = SystemUiUtil.getScreenWidth(context);
        int maxWidth = Dp2Px.convert(context, 311);
        int fitWidth = (int) Math.min(screenWidth * 0.83, maxWidth);
        if (width == -1) {
            return fitWidth;
        } else if (width > 0) {
            return Math.min(width, fitWidth);
        } else {
            return fitWidth;
        }
    }

    @Override
    public Boolean getResult() {
        return null;
    }


    @Override
    public void onClick(View view) {
        // Only the positive button routes here. The listener runs before dismiss.
        if (view.getId() == R.id.positiveTextView) {
            if (positiveListener != null) {
                positiveListener.onClick(view);
            }
            dismiss();
        }
    }

    /**
     * The setters return this for chaining. Call them before createView runs, because it reads
     * their values.
     */
    public TipDialog setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public TipDialog setPositiveColor(int positiveColor) {
        this.positiveColor = positiveColor;
        return this;
    }

    public TipDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }
}
