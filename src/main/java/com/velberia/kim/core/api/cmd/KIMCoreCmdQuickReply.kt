package com.velberia.kim.core.api.cmd

import com.velberia.kim.core.sync.cmd.message.CmdReplyBatch

/**
 * 快捷回复回调内容封装
 * @property chatId 会话id
 * @property operations 快捷回复表情和人的结合的汇总列表，使用表情的相关操作
 */
class KIMCoreCmdQuickReply(val chatId:String, val operations: List<ReplyOperation>) {
    /**
     * Converts the sync batch into API types, keeping operation order; an empty batch gives an
     * empty list.
     */
    constructor(quickReply: CmdReplyBatch) : this(quickReply.chatId, quickReply.operations.map {
        ReplyOperation(it)
    })
    /**
     * 快捷回复回调对应的表情列表
     * @property msgId 消息id
     * @property replyId 快捷回复id
     * @property createTime 快捷回复表情产生的时间戳
     * @property items 对应的快捷回复的列表
     */
    class ReplyOperation(
        val msgId:String,
        val replyId:Long,
        val createTime:Long,
        val items: List<ReplyItem>
    ) {
        // The sync field ctime becomes createTime, and each item is converted in order.
        constructor(operation: CmdReplyBatch.ReplyOperation) : this(
            operation.msgId,
            operation.replyId,
            operation.ctime,
            operation.items.map {
                ReplyItem(it)
            })
    }

    /**
     * 快捷回复的列表
     * @property userId 快捷回复表情数据的操作人id
     * @property createTime 快捷回复表情产生的时间戳
     * @property replyCid 快捷回复事件id
     * @property state 快捷回复表情操作类型
     */
    class ReplyItem(
        val userId:String,
        val createTime:Long,
        val replyCid:String,
        val state: Int
    ) {
        /**
         * Copies the sync item field by field, renaming ctime to createTime.
         */
        constructor(item: CmdReplyBatch.ReplyItem) : this(
            item.userId,
            item.ctime,
            item.replyCid,
            item.state
        )
    }
}
