/*
 * Decodes a protobuf command frame from the websocket into a target type, a command type and a raw
 * payload, then exposes typed views of that payload. The target type picks the payload format: 1
 * (chat) and 2 (box) carry a common operation, 3 a push setting, 4 read statuses and 6 quick
 * replies. Each getter returns null when the target does not match. Every getter parses the
 * payload again on each call; only targetId, seq and nowSeq are cached at construction.
 */
package com.velberia.kim.core.message.websocket;

import com.google.gson.annotations.SerializedName;
import com.google.protobuf.ByteString;
import com.velberia.kim.core.sync.cmd.message.CmdReplyBatch;
import com.velberia.kim.core.sync.cmd.message.MsgStatusBatch;
import com.velberia.kim.proto.kim.msg.v3.CmdMsgType;
import com.norvavio.woa.lib.wlog.WLog;

public final class WebSocketOrderMsgModel {

    @SerializedName("type")
    private final int type;

    @SerializedName("target")
    private final int targetType;

    @SerializedName("data")
    private final ByteString payload;

    /**
     * These three fields come from the common operation at construction. They stay 0 when the
     * frame is neither chat nor box, or its payload fails to parse.
     */
    public final long targetId;

    public final long seq;

    public final long nowSeq;

    public WebSocketOrderMsgModel(byte[] data) {
        CmdMsgType.CmdMsg msg;
        try {
            msg = CmdMsgType.CmdMsg.parseFrom(data);
        } catch (Exception e) {
            WLog.infoFiltered(e.getLocalizedMessage());
            // A malformed frame is only logged. The model then has type and target 0 and a null
            // payload, so every is*() check returns false.
            msg = null;
        }
        targetType = msg == null || msg.getTarget() == null ? 0 : msg.getTarget().getNumber();
        type = msg == null || msg.getType() == null ? 0 : msg.getType().getNumber();
        payload = msg == null || msg.getData() == null ? null : msg.getData().getValue();
        // Each of the three calls below parses the payload again.
        CmdMsgType.CmdCommonOperation targetOperation = getCommonOperation();
        targetId = targetOperation == null ? 0 : targetOperation.getTargetId();
        CmdMsgType.CmdCommonOperation seqOperation = getCommonOperation();
        seq = seqOperation == null ? 0 : seqOperation.getSeq();
        CmdMsgType.CmdCommonOperation nowSeqOperation = getCommonOperation();
        nowSeq = nowSeqOperation == null ? 0 : nowSeqOperation.getNowSeq();
    }

    public CmdMsgType.CmdCommonOperation getCommonOperation() {
        if (isBox() || isChat()) {
            try {
                // Parse failures are printed and turned into null, so a caller cannot tell a bad
                // payload from a non-matching target.
                return CmdMsgType.CmdCommonOperation.parseFrom(payload);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public CmdMsgType.CmdCommonPushSetting getPushSetting() {
        if (isPushSetting()) {
            try {
                return CmdMsgType.CmdCommonPushSetting.parseFrom(payload);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public MsgStatusBatch getReadStatus() {
        // Parsing is delegated to the MsgStatusBatch companion. Any target other than 4 yields
        // null.
        return isReadStatus() ? MsgStatusBatch.Companion.parse(payload) : null;
    }

    public CmdReplyBatch getQuickReplyCmdMsg() {
        // Parsing is delegated to the CmdReplyBatch companion. Any target other than 6 yields
        // null.
        return isMessageReply() ? CmdReplyBatch.Companion.parse(payload) : null;
    }

    public long getNowSeq() {
        return nowSeq;
    }

    public long getTargetId() {
        return targetId;
    }

    public long getSeq() {
        return seq;
    }

    public int getTargetType() {
        return targetType;
    }

    /**
     * target type == 1
     */
    public boolean isChat(){
        return targetType == 1;
    }

    /**
     * target type == 4
     */
    public boolean isReadStatus(){
        return targetType == 4;
    }

    /**
     * target type == 2
     */
    public boolean isBox(){
        return targetType == 2;
    }

    public boolean isRead(){
        // Parses the payload again on each call. The result is false for targets other than chat
        // or box, and when parsing fails.
        CmdMsgType.CmdCommonOperation operation = getCommonOperation();
        // operation number 1 marks a read operation
        return operation != null && operation.getOperation() != null && 1 == operation.getOperation().getNumber();
    }


    public boolean isMessageReply(){
        return targetType == 6;
    }

    public boolean isPushSetting(){
        return targetType == 3;
    }

    @Override
    public String toString() {
        // Calls every payload getter, so printing one model parses the payload several times.
        // nowSeq is left out.
        return "WebSocketOrderMsgModel(" +
                "type=" + type +
                ", target=" + targetType +
                ", commonOpt=" + getCommonOperation() +
                ", pushSetting=" + getPushSetting() +
                ", msgReadStatus=" + getReadStatus() +
                ", quickReplyCmdMsg="+ getQuickReplyCmdMsg() +
                ", isChat=" + isChat() +
                ", isReadStatus=" + isReadStatus() +
                ", isBox=" + isBox() +
                ", isRead=" + isRead() +
                ", isMessageReply=" + isMessageReply() +
                ", targetId=" + targetId +
                ", seq=" + seq +
                ")";
    }
}
