/*
 * Handler that, in debuggable apps, times each message dispatch, logs the cost as a warning and
 * shows a toast when it exceeds 500 ms; otherwise it dispatches unchanged.
 */
package util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 检测是否有未及时完成的任务
 */
public class TimingHandler extends Handler {

  public TimingHandler(Looper looper) {
    super(looper);
  }

  public TimingHandler(Looper looper, Callback callback) {
    super(looper, callback);
  }

  @Override
  public void dispatchMessage(Message msg) {
    if (AppContext.isDebuggable()) {
      // Wall-clock time around the full dispatch, covering both posted runnables and
      // handleMessage.
      long st = System.currentTimeMillis();
      super.dispatchMessage(msg);
      long cost = System.currentTimeMillis() - st;
      if (cost > 500) {
        ToastUtils.showShort("WHandler dispatchMessage cost: " + String.format("%d ms", cost));
      }
      Logger.warn("dispatchMessage---cost: " + String.format("%d ms", cost));
    } else {
      super.dispatchMessage(msg);
    }
  }
}
