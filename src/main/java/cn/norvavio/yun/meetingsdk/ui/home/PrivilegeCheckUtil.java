package cn.norvavio.yun.meetingsdk.ui.home;

import android.text.TextUtils;

import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

/**
 * Where the user learns about a privilege their plan lacks.
 */
public class PrivilegeCheckUtil {

    private PrivilegeCheckUtil() {
    }

    /** Opens the privilege's page over the meeting screen. */
    public static void showPrivilegeWebFragment(String url, IFragmentCallback fragmentCallback) {
        if (fragmentCallback == null || TextUtils.isEmpty(url)) {
            return;
        }
        fragmentCallback.showWebFragment(url);
    }
}
