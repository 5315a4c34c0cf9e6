/*
 * Builds a standard confirm dialog that shows the given title as its message, with a red positive
 * button labelled for re-uploading and a centered width of 311 dp. Its custom view is only an 8 dp
 * spacer, and it yields no result.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Space;

import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;

/**
 * 重新上传Dialog
 */
public class ReuploadDialog extends CommonBaseDialog<Boolean> {


    public ReuploadDialog(Context context, String title) {
        super(context);
        // Unlike FitWidthDialog, the width is a fixed 311 dp with no cap tied to the screen's
        // proportion.
        BaseDialog.LayoutOpinion layoutOpinion = new BaseDialog.LayoutOpinion(Gravity.CENTER, Dp2Px.convert(context, 311), LayoutParams.WRAP_CONTENT, false);
        DialogParams<Boolean> params = new DialogParams<Boolean>()
                .setMessage(title)
                .setIsCustomLayout(false)
                .setNegativeColor(android.R.color.black)
                .setPositiveColor(R.color.meetingsdk_dialog_text_red)
                .setMessageTextSize(16)
                .setPositiveTxt("重新上传")
                .setLayoutOpinion(layoutOpinion);
        setDialogParams(params);
    }

    @Override
    public View createView(Context context, LayoutInflater inflater) {
        // The spacer only reserves a minimum height of 8 dp in the custom view slot.
        Space space = new Space(context);
        space.setMinimumHeight(Dp2Px.convert(context, 8));
        return space;
    }

    @Override
    public Boolean getResult() {
        return null;
    }
}
