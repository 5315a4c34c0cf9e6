/*
 * Builds a plain AlertDialog with the guide text and one positive button. Its null listener leaves
 * the click to the dialog's default, which just dismisses it, and show adds the fragment under a
 * fixed tag.
 */
package cn.norvavio.yun.meetingsdk.tvlink.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingsdk.R;

/**
 * Tells the user the TV is signed in and what to do on it next.
 */
public class TvLinkSuccessGuideDialog extends DialogFragment {
    public static final String TAG = "TvLinkSuccessGuideDialog";

    /**
     * Needs a FragmentActivity for its fragment manager; the dialog has no arguments, so a
     * recreated instance rebuilds the same dialog in onCreateDialog.
     */
    public static void show(FragmentActivity activity) {
        new TvLinkSuccessGuideDialog().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.meetingsdk_tv_link_success_guide)
                .setPositiveButton(R.string.meetingsdk_tv_link_success_ok, null)
                .create();
    }
}
