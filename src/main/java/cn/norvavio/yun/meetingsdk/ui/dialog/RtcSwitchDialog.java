package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The prompts that ask to turn on this device's microphone, speaker or camera ("open_micro",
 * "open_audio", "open_camera"); each shows as a dialog fragment tagged by its type.
 */
public class RtcSwitchDialog {

    private static final RtcSwitchDialog INSTANCE = new RtcSwitchDialog();

    public static RtcSwitchDialog getInstance() {
        return INSTANCE;
    }

    /** The tag a prompt of this type shows under. */
    public static String tag(String type) {
        return "RtcSwitchDialog_" + type;
    }

    /** Closes the prompt of this type, once its device state made it moot. */
    public void dismiss(Activity activity, String type) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) return;
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag(type));
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
