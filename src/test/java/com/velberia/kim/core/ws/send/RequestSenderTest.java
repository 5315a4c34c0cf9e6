/*
 * Sends a request through RequestSender over a fake connection and checks how each outcome lands
 * in the RequestResult handed to the callback. EchoConnection parses the written frame as an
 * InvokeRequest and feeds an answer to WebSocketRequestManager.onResponse under the same request
 * id, so the sender only gets the result by that id. An OK code carries a reply body, and any
 * other code carries a Status body, which the test expects as SERVER_ERROR with that status. A
 * disconnected connection gives CANT_CONNECT_TO_HOST and a silent one gives TIMEOUT.
 */
package com.velberia.kim.core.ws.send;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.velberia.kim.core.service.ws.WebSocketRequestManager;
import com.velberia.kim.core.service.ws.WebSocketRequestManager.LocalErrorCode;
import com.velberia.kim.core.service.ws.WebSocketRequestManager.RequestResult;
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType.InvokeRequest;
import com.velberia.kim.proto.comet.protocol.v3.ProtocolType.InvokeResponse;
import com.velberia.kim.proto.google.rpc.Code;
import com.velberia.kim.proto.google.rpc.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {

    /** A connection that answers each request frame with the upper-cased args, or with a status. */
    private static final class EchoConnection implements BaseSender.Config {
        /**
         * connected drives isConnected; answer set to false accepts each frame but never replies;
         * code chooses between a reply and an error status.
         */
        boolean connected = true;
        boolean answer = true;
        Code code = Code.OK;

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean write(String reqId, byte[] frame) {
            if (!answer) {
                return true;
            }
            try {
                InvokeRequest request = InvokeRequest.parseFrom(frame);
                // Worked case: method kim.event.query with args abc gives the reply
                // kim.event.query:ABC, while PERMISSION_DENIED gives a Status with the message
                // "denied kim.event.query".
                byte[] body = code == Code.OK
                        ? InvokeResponse.newBuilder().setReply(ByteString.copyFromUtf8(
                                request.getMethod() + ":" + request.getArgs().toStringUtf8().toUpperCase())).build().toByteArray()
                        : Status.newBuilder().setCode(code.getNumber()).setMessage("denied " + request.getMethod()).build().toByteArray();
                // Answers from a new thread, so the response reaches onResponse after write has
                // returned rather than from inside it.
                new Thread(() -> WebSocketRequestManager.getInstance().onResponse(reqId, code, body)).start();
                return true;
            } catch (Exception e) {
                // A frame that does not parse as an InvokeRequest makes write report failure.
                return false;
            }
        }
    }

    private static RequestResult send(EchoConnection connection, String reqId, int timeoutMs) throws Exception {
        RequestSender sender = new RequestSender(connection);
        sender.setTimeoutMs(timeoutMs);
        CompletableFuture<RequestResult> result = new CompletableFuture<>();
        sender.send("kim.event.query", "abc".getBytes(StandardCharsets.UTF_8), reqId, result::complete);
        // The 10-second cap stops a lost callback from hanging the test, and it has to exceed
        // every timeoutMs passed here.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void requestGetsItsAnswerByReqId() throws Exception {
        RequestResult result = send(new EchoConnection(), "r1", 5000);
        assertEquals(LocalErrorCode.NONE, result.getErrorCode());
        assertEquals("kim.event.query:ABC", new String(result.getReplyBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void failuresMapToLocalErrorCodes() throws Exception {
        EchoConnection denied = new EchoConnection();
        denied.code = Code.PERMISSION_DENIED;
        RequestResult server = send(denied, "r2", 5000);
        assertEquals(LocalErrorCode.SERVER_ERROR, server.getErrorCode());
        assertEquals("denied kim.event.query", server.getStatus().getMessage());

        EchoConnection closed = new EchoConnection();
        closed.connected = false;
        assertEquals(LocalErrorCode.CANT_CONNECT_TO_HOST, send(closed, "r3", 5000).getErrorCode());

        EchoConnection silent = new EchoConnection();
        silent.answer = false;
        // The frame was accepted but never answered, so only the sender's 1000 ms timer can end
        // this request, which keeps the case short.
        assertEquals(LocalErrorCode.TIMEOUT, send(silent, "r4", 1000).getErrorCode());
    }
}
