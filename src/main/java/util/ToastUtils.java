/*
 * Shows a centred, restyled toast on the main thread, cancelling the previous one first so only
 * the latest stays visible. Calls from other threads are reposted through AppContext's main
 * handler. The last toast is held weakly, so it is never kept alive by this class.
 */
package util;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.yun.meetingsdk.R;

import java.lang.ref.WeakReference;

public final class ToastUtils {
  public static WeakReference<Toast> lastToast;

  public static void showShort(String content) {
    show(content, Toast.LENGTH_SHORT);
  }

  public static void show(String content, int length) {
    showOnMainThread(content, length);
  }

  public static void showOnMainThread(String content, int length) {
    // 非主线程时切换到主线程再显示
    if (Looper.myLooper() != Looper.getMainLooper()) {
      AppContext.getMainHandler().post(new Runnable() {
        @Override
        public void run() {
          ToastUtils.show(content, length);
        }
      });
      return;
    }
    // Rapid calls replace the visible toast rather than queueing behind it.
    if (lastToast != null && lastToast.get() != null) {
      lastToast.get().cancel();
    }
    Toast toast = Toast.makeText(AppContext.getApplication(), content, length);

    ToastCompat.applyHandlerFix(toast);

    toast.setGravity(Gravity.CENTER, 0, 0);

    View lyt = toast.getView();
    // getView may return null; the toast then shows with platform styling.
    if (lyt != null) {
      TextView tv = lyt.findViewById(android.R.id.message);
      // Styling applies only when the platform's message TextView is found, so any other layout
      // keeps its defaults.
      if (tv != null) {
        lyt.setBackgroundResource(R.drawable.lib_common_toast_background);
        if (tv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
          ((LinearLayout.LayoutParams) tv.getLayoutParams()).setMargins(0, 0, 0, 0);
        }
        tv.setTextSize(14);
        tv.setTextColor(0xffffffff);
      }
    }
    // Stored before show so the next call can cancel it.
    lastToast = new WeakReference<>(toast);
    toast.show();
  }
}
