package cn.norvavio.yun.meetingsdk.bean.chat;

/**
 * The meeting chat's connection status, as handed to a ConnectStatusListener.
 */
public class IMConnectStatus {
}
