/*
 * Records a box's last read sequence from read messages, using targetId as the box id.
 */
package com.velberia.kim.core.filter

import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel

class ReadSeqHandler(private val database: CoreDatabase) : MessageFilter {

    /**
     * The sequence only moves forward or stays equal. An existing box with lastReadSeq 10 is
     * updated for seq 12 but left alone for seq 8, and a missing box gets a new entry.
     */
    fun updateReadSeq(boxId: Int, seq: Long) {
        val box = database.boxDao().getBox(boxId)
        if (box != null && box.lastReadSeq <= seq) {
            database.boxDao().updateReadSeq(boxId, seq)
        } else if (box == null) {
            database.boxDao().insertReadSeq(boxId, seq)
        }
    }

    /**
     * Always returns false, even after writing, so HandlerDispatcher also answers false for these
     * messages.
     */
    override fun accept(webSocketMsgModel: WebSocketOrderMsgModel): Boolean {
        if (webSocketMsgModel.isRead) {
            updateReadSeq(webSocketMsgModel.targetId.toInt(), webSocketMsgModel.seq)
        }
        return false
    }
}
