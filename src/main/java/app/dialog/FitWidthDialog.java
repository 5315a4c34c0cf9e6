/*
 * Base dialog whose width is capped at the smaller of 83% of the screen width and 311 dp. The
 * constructor writes that width into the caller's params and then installs them. When the params
 * have no layout, it first creates a centered, wrap-content layout. Subclasses supply the view and
 * the result.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.util.SystemUiUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;

/**
 * 对宽度有限制的Dialog
 */
public class FitWidthDialog extends CommonBaseDialog<Boolean> {

    public FitWidthDialog(Context context, DialogParams params) {
        super(context);

        DialogParams params1 = new DialogParams<Boolean>()
                .setIsCustomLayout(false)
                .setNegativeColor(android.R.color.black)
                .setPositiveColor(R.color.meetingsdk_blue)
                .setMessageTextSize(16);

        // Null params skip the width setup and go to setDialogParams as null. An existing
        // layoutOpinion keeps its gravity and height; only its width is replaced.
        if (params != null) {
            BaseDialog.LayoutOpinion layoutOpinion = params.layoutOpinion;
            if (layoutOpinion != null) {
                params.layoutOpinion.width = getFitWidth(context, 0);
            } else {
                params.setLayoutOpinion(new BaseDialog.LayoutOpinion(Gravity.CENTER, getFitWidth(context, 0), LayoutParams.WRAP_CONTENT, false));
            }
        }

        setDialogParams(params);
    }

    /**
     * 最大宽度  空间最多等，比例为0.83，最大311dp
     */
    public final int getFitWidth(Context context, int width){
        // A width of -1, zero or a negative value gets the cap, and a positive width is limited by
        // it. For example, on a 1080 px screen where 311 dp is 933 px, the cap is 896 (896.4
        // truncated), and a request of 600 returns 600.
        int screenWidth = SystemUiUtil.getScreenWidth(context);
        int maxWidth = Dp2Px.convert(context, 311);
        int fitWidth = (int)Math.min(screenWidth * 0.83, maxWidth);
        if (width == -1){
            return fitWidth;
        }else if (width > 0){
            return Math.min(width, fitWidth);
        }else {
            return fitWidth;
        }
    }

    /**
     * No custom view is supplied here; subclasses override this.
     */
    @Override
    public View createView(Context context, LayoutInflater inflater) {
        return null;
    }

    @Override
    public Boolean getResult() {
        return null;
    }
}
