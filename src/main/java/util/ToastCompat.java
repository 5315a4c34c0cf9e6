/*
 * On API 25 only, swaps a Toast's internal TN handler for a wrapper that catches and prints
 * exceptions from its message handling; other versions, or any reflection failure, leave the toast
 * untouched.
 */
package util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public final class ToastCompat {

  /**
   * 在 Android 7.1 (API 25) 上替换 Toast 内部的 Handler，吞掉其分发消息时抛出的异常
   */
  public static void applyHandlerFix(Toast toast) {
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
      try {
        // mTN and its mHandler are private framework fields reached by reflection; if either is
        // absent the exception is printed and the toast is left as it was.
        Field sField_TN = Toast.class.getDeclaredField("mTN");
        sField_TN.setAccessible(true);
        Object tn = sField_TN.get(toast);
        Field sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
        sField_TN_Handler.setAccessible(true);
        Handler preHandler = (Handler) sField_TN_Handler.get(tn);
        sField_TN_Handler.set(tn, new SafeToastHandler(preHandler));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Created with no looper argument, so it binds to the calling thread's looper, which ToastUtils
   * guarantees is the main one.
   */
  public static final class SafeToastHandler extends Handler {
    public final Handler handler;

    public SafeToastHandler(Handler handler) {
      this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        // Forwards the message to the wrapped handler's own handleMessage, so its handling runs
        // inside this try block.
        handler.handleMessage(msg);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
