package cn.norvavio.yun.meetingsdk.imkit.iinterface;

/**
 * A listener of the meeting chat's IM connection. onConnectionStatusChanged is told each status
 * change; a status's message names it for the log and its code is what the chat service broadcasts
 * to its clients.
 */
public interface MeetingConnectionStatusListener {

    void onConnectionStatusChanged(ConnectionStatus connectionStatus);

    enum ConnectionStatus {
        CONNECTING(0, "connecting"),
        UNCONNECTED(1, "unconnected"),
        CONNECTED(2, "connected");

        private final int code;
        private final String message;

        ConnectionStatus(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }
}
