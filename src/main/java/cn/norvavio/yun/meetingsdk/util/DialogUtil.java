/*
 * Builds and shows platform AlertDialogs and returns them, so the caller can dismiss them later.
 * The two-button dialogs report the choice through ClickCallback.result with a null second
 * argument. They cannot be closed by back or by an outside tap, so the user leaves them through a
 * button.
 */
package cn.norvavio.yun.meetingsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingsdk.R;

public class DialogUtil {

    /**
     * A confirm dialog whose warning line (when given) is shown in red. The callback gets true on
     * confirm and false on cancel.
     */
    public static Dialog showRedAlertDialog(Activity activity, String title, String subTitle, String content,
                                            String redTip, ClickCallback<Boolean> callback) {
        SpannableStringBuilder message = new SpannableStringBuilder();
        // Subtitle and content, each only when not empty, are joined by a newline; when both are
        // empty the message stays empty.
        for (String line : new String[]{subTitle, content}) {
            if (!TextUtils.isEmpty(line)) {
                message.append(message.length() == 0 ? "" : "\n").append(line);
            }
        }
        if (!TextUtils.isEmpty(redTip)) {
            // start is where the red text begins: 0 for an empty message, otherwise the length
            // after its newline is added. For a message of 11 characters, the newline makes 12,
            // and a 9-character tip is red from 12 to 21.
            int start = message.length() == 0 ? 0 : message.append("\n").length();
            message.append(redTip);
            message.setSpan(new ForegroundColorSpan(Color.RED), start, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.meetingbase_public_confirm, (d, which) -> callback.result(true, null))
                .setNegativeButton(R.string.meetingbase_public_cancel, (d, which) -> callback.result(false, null))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A dialog with two choices: the callback gets true for the first (okText) and false for the
     * second (otherText).
     */
    public static Dialog showDialog(Activity activity, String title, String content, String okText, String otherText,
                                    ClickCallback<Boolean> callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okText, (d, which) -> callback.result(true, null))
                .setNegativeButton(otherText, (d, which) -> callback.result(false, null))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /** A notice with one button that only closes it. */
    public static Dialog showTipDialog(Activity activity, String title, String content, String confirm) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(confirm, null)
                .create();
        dialog.show();
        return dialog;
    }

    public static Dialog showTipDialog(Activity activity, String title, String content) {
        // Labels the button with the shared confirm text.
        return showTipDialog(activity, title, content, activity.getString(R.string.meetingbase_public_confirm));
    }
}
