/*
 * Bottom-anchored menu dialog with two rows: a help-and-feedback row and a cancel row. The
 * feedback row asks the SDK's registered fragment callback to open a feedback web page and then
 * closes the dialog, while cancel only closes it. The dialog never produces a result value.
 */
package cn.norvavio.yun.meetingsdk.common.base.dialog.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

public class BottomMenuDialog extends CommonBaseDialog<IdName> {

    public BottomMenuDialog(@NonNull Context context) {
        super(context);
        // Gravity.BOTTOM in the layout opinion places the window at the lower edge of the screen,
        // and the params are typed to IdName to match the dialog's result type.
        DialogParams<IdName> dialogParams = new DialogParams<IdName>()
                .setIsCustomLayout(true)
                .setLayoutOpinion(new BaseDialog.LayoutOpinion(Gravity.BOTTOM, false));
        setDialogParams(dialogParams);
    }

    @Override
    public View createView(Context context, LayoutInflater inflater) {
        // Returns null instead of throwing when it is called without a context or an inflater.
        if (context == null || inflater == null) {
            return null;
        }
        View layout = inflater.inflate(R.layout.meetingsdk_bottom_feedback, null);
        layout.findViewById(R.id.item_tv_help_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
                // If no fragment callback is registered, the tap does nothing and the dialog stays
                // open.
                if (null != fragmentCallback) {
                    fragmentCallback.showWebFragment("https://meeting.example/meeting/view/homepage/feedback?source=homepage",
                            true, "");
                    dismiss();
                }
            }
        });
        layout.findViewById(R.id.item_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return layout;
    }

    @Override
    public IdName getResult() {
        // The menu offers no selection, so the result is always null.
        return null;
    }

}
