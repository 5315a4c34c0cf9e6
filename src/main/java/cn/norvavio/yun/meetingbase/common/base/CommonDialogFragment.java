package cn.norvavio.yun.meetingbase.common.base;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the SDK's dialog fragments.
 */
public class CommonDialogFragment extends DialogFragment {
}
