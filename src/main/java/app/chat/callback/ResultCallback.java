/*
 * Subclasses implement onSuccess and onError; onCallback and onFail only forward to them.
 */
package app.chat.callback;

/**
 * 结果回调抽象
 * <p>
 * 通用的成功/失败回调抽象，便于统一回调入口
 */

public abstract class ResultCallback<T> {
  public abstract void onError(int errorCode);

  public abstract void onSuccess(T result);

  public void onCallback(T result) {
    onSuccess(result);
  }

  public void onFail(int errorCode) {
    onError(errorCode);
  }
}
