package cn.norvavio.yun.meetingsdk.imkit.iinterface;

/**
 * A listener of the meeting chat's IM connection. sa is told each status change; a status's sa()
 * names it for the log and sb() is the code the chat service broadcasts to its clients.
 */
public interface MeetingConnectionStatusListener {

    void sa(ConnectionStatus connectionStatus);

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

        public String sa() {
            return message;
        }

        public int sb() {
            return code;
        }
    }
}
