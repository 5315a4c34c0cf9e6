/*
 * Hides or shows the soft keyboard through InputMethodManager, doing nothing for null arguments or
 * a missing service.
 */
package cn.norvavio.yun.meetingbase.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtil {

    private InputUtil() {
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding goes by the view's window token, so any view attached to that window will do.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openKeybord(EditText editText, Context context) {
        if (editText == null || context == null) {
            return;
        }
        // Focus comes first because showSoftInput acts only on the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may decline.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
