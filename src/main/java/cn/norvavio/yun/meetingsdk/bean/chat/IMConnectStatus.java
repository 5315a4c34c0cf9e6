package cn.norvavio.yun.meetingsdk.bean.chat;

/**
 * The meeting chat's connection status, as handed to a ConnectStatusListener: the code the chat
 * service broadcast (0 connecting, 1 not connected, 2 connected).
 */
public class IMConnectStatus {
    public static final int CONNECTED = 2;

    public final int code;

    public IMConnectStatus(int code) {
        this.code = code;
    }

    public boolean isConnected() {
        return code == CONNECTED;
    }
}
