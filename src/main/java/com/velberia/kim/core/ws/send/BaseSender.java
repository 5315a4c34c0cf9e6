package com.velberia.kim.core.ws.send;

/**
 * Writes request frames to the IM long connection held by the owner of {@link Config}.
 */
public class BaseSender {

    /** Send results: the frame was written, there is no open connection, the socket refused it. */
    public static final int SENT = 0;
    public static final int NOT_CONNECTED = -1;
    public static final int WRITE_REFUSED = -2;

    /** The connection a sender writes to. */
    public interface Config {
        /** True while the long connection is open. */
        boolean isConnected();

        /** Queues one frame for request reqId; false when the socket refuses it. */
        boolean write(String reqId, byte[] frame);
    }

    public final Config config;

    public BaseSender(Config config) {
        this.config = config;
    }

    /** Sends the frame for reqId; returns SENT, or a negative code when it could not be sent. */
    public int handleResult(String reqId, byte[] bytes) {
        if (!config.isConnected()) {
            return NOT_CONNECTED;
        }
        return config.write(reqId, bytes) ? SENT : WRITE_REFUSED;
    }
}
