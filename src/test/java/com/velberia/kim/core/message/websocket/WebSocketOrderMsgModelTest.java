/*
 * Encodes command messages as protobuf bytes and hands them to WebSocketOrderMsgModel, then checks
 * what it decodes. A chat-read command gives its target id and both sequences and no quick-reply
 * batch. A message-reply command gives a CmdReplyBatch whose numeric ids come back as strings.
 */
package com.velberia.kim.core.message.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.velberia.kim.core.sync.cmd.message.CmdReplyBatch;
import com.velberia.kim.proto.kim.msg.v3.CmdMsgType;

import org.junit.Test;

public class WebSocketOrderMsgModelTest {

    /**
     * Serialises a CmdMsg that carries the target and the payload packed into an Any, which is the
     * byte form the model's constructor takes.
     */
    private static byte[] order(CmdMsgType.CmdTarget target, Message data) {
        return CmdMsgType.CmdMsg.newBuilder().setTarget(target).setData(Any.pack(data)).build().toByteArray();
    }

    @Test
    public void chatReadOrderAndQuickReplyOrderAreDecoded() {
        WebSocketOrderMsgModel read = new WebSocketOrderMsgModel(order(CmdMsgType.CmdTarget.CMD_TARGET_CHAT,
                CmdMsgType.CmdCommonOperation.newBuilder().setTargetId(77).setSeq(12).setNowSeq(15)
                        .setOperation(CmdMsgType.CmdOperation.CMD_OPERATION_READ).build()));
        assertTrue(read.isChat());
        assertTrue(read.isRead());
        assertEquals(77, read.getTargetId());
        assertEquals(12, read.getSeq());
        assertEquals(15, read.getNowSeq());
        assertNull(read.getQuickReplyCmdMsg());

        WebSocketOrderMsgModel reply = new WebSocketOrderMsgModel(order(CmdMsgType.CmdTarget.CMD_TARGET_MSG_REPLY,
                CmdMsgType.CmdMessageReply.newBuilder().setChatId(5).addInfos(CmdMsgType.ReplyOperation.newBuilder()
                        .setMsgId(9).setReplyId(3).addItems(CmdMsgType.ReplyItem.newBuilder().setUserId("u1").setReplyCid("c1"))).build()));
        assertFalse(reply.isRead());
        CmdReplyBatch batch = reply.getQuickReplyCmdMsg();
        // Ids set as numbers (chat 5, message 9) are expected back as decimal strings, so "5" and
        // "9" rather than 5 and 9.
        assertEquals("5", batch.getChatId());
        assertEquals("9", batch.getOperations().get(0).getMsgId());
        assertEquals("u1", batch.getOperations().get(0).getItems().get(0).getUserId());
    }
}
