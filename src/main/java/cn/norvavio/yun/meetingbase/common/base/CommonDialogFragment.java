package cn.norvavio.yun.meetingbase.common.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the SDK's dialog fragments: a frameless window the content draws itself.
 */
public class CommonDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
