/*
 * Single-method listener told of each IMConnectStatus change.
 */
package app.chat.callback;

import cn.norvavio.yun.meetingsdk.bean.chat.IMConnectStatus;

/**
 * 连接状态监听
 * <p>
 * 连接状态改变回调接口
 */

public interface ConnectStatusListener {
  void onChanged(IMConnectStatus status);
}
