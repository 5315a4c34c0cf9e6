/*
 * Holds only the TVWebSocketCallback interface: socket open, failure with a message, incoming
 * text, and close with a code and reason.
 */
package cn.norvavio.yun.meetingsdk.tvlink.socket;

public class TVWebSocketProxy {

    /**
     * socket的监听
     */
    public interface TVWebSocketCallback {
        void onSocketOpen();

        void onSocketFailure(String msg);

        void onSocketMessage(String msg);

        void onSocketClosed(int code, String reason);
    }


}
