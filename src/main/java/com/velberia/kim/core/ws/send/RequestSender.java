/*
 * Sends event requests over the WebSocket by registering a PendingRequest with
 * WebSocketRequestManager. The PendingRequest's send passes the bytes to handleResult and turns a
 * negative result into a WsRequestException. Each request carries the current timeoutMs.
 */
package com.velberia.kim.core.ws.send;

import com.velberia.kim.core.service.ws.WebSocketRequestManager;
import com.velberia.kim.core.service.ws.exception.WsRequestException;
import com.norvavio.woa.lib.wlog.WLog;

public class RequestSender extends BaseSender {

  public RequestSender(BaseSender.Config config) {
    super(config);
  }

  /** 请求超时时间, 默认：30s */
  public int timeoutMs = 30 * 1000;

  /**
   * 发出一个Event请求
   */
  public void send(String path,
      byte[] req, String reqId,
      WebSocketRequestManager.ResponseCallback callback) {
    WLog.info("WebSocketService", "method:" + path
        + " reqId:" + reqId + " Thread:" + Thread.currentThread());
    WebSocketRequestManager.getInstance().addRequest(new WebSocketRequestManager.PendingRequest(reqId, path,
        req, callback) {
      @Override
      public void send(byte[] bytes) throws WsRequestException {
        // A negative return from handleResult is thrown right away rather than left to wait for
        // the timeout.
        final int ret = RequestSender.this.handleResult(reqId, bytes);
        if (ret < 0) {
          // ws 发送失败, 需要立即抛出错误
          throw new WsRequestException(ret);
        }
      }
    }.setTimeout(timeoutMs));

  }

  /**
   * @param timeoutMs 请求超时时间，默认：30s
   */
  public void setTimeoutMs(int timeoutMs) {
    // Values under one second are ignored and the previous timeout is kept. For example, 500
    // leaves 30000 in place, while 5000 replaces it.
    if (timeoutMs < 1000) {
      return;
    }
    this.timeoutMs = timeoutMs;
  }
}
