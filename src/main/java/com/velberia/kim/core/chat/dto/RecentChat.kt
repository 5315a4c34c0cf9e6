/*
 * Converts recent-chat protobuf messages into plain objects for the chat list. RecentChatList
 * walks a response's chats and builds a RecentChat for each entry, which in turn builds
 * ChatSettings, an optional LatestMsg and optional RecentChatNotice entries. Fields are private
 * with getters only, so a RecentChat does not change after construction. Both list constructors
 * leave chats as an empty, non-null list when the response has none. RecentChatNotice also carries
 * Gson keys for JSON use.
 */
package com.velberia.kim.core.chat.dto

import com.google.gson.annotations.SerializedName
import com.velberia.kim.proto.kim.chat.recent.v3.RecentChatType
import com.velberia.kim.proto.kim.msg.v3.MsgNoticeType

class RecentChat {
    private var chatId: Long = 0L
    private var chatType: Int = 0
    private var unreadCount: Int = 0
    private var latestSeq: Long = 0L
    private var chatName: String? = null
    private var latestReadSeq: Long = 0L
    private var deleted = false
    private var chatState: String? = null
    private var targetBizUid: String? = null
    private var latestMsg: LatestMsg? = null
    private var settings: ChatSettings? = null
    private var chatCtime: Long = 0
    private var notices: List<RecentChatNotice>? = null
    private var customData: String? = null
    private var bizData: String? = null

    /**
     * Leaves every field at its default: zeros, false and nulls.
     */
    constructor()

    fun getChatId(): Long {
        return chatId
    }

    fun getChatType(): Int {
        return chatType
    }

    fun getUnreadCount(): Int {
        return unreadCount
    }

    fun getLatestSeq(): Long {
        return latestSeq
    }

    fun getChatName(): String? {
        return chatName
    }

    fun getLatestReadSeq(): Long {
        return latestReadSeq
    }

    fun isDeleted(): Boolean {
        return deleted
    }

    fun getChatState(): String? {
        return chatState
    }

    fun getTargetBizUid(): String? {
        return targetBizUid
    }

    fun getLatestMsg(): LatestMsg? {
        return latestMsg
    }

    fun getSettings(): ChatSettings? {
        return settings
    }

    fun getChatCtime(): Long {
        return chatCtime
    }

    fun getNotices(): List<RecentChatNotice>? {
        return notices
    }

    fun getCustomData(): String? {
        return customData
    }

    fun getBizData(): String? {
        return bizData
    }

    constructor(chat: RecentChatType.RecentChat) {
        chatId = chat.chatId
        chatType = chat.chatType
        unreadCount = chat.unreadCount
        latestSeq = chat.latestSeq
        chatName = chat.chatName
        latestReadSeq = chat.latestReadSeq
        // The proto field delete is stored as deleted and read through isDeleted.
        deleted = chat.delete
        chatState = chat.chatState
        targetBizUid = chat.targetBizUid
        // Protobuf getters return a default instance for an unset message, so hasLatestMsg keeps
        // latestMsg null when none was sent.
        if (chat.hasLatestMsg()) {
            latestMsg = LatestMsg(chat.latestMsg)
        }
        // Settings are always built, even when unset; protobuf then supplies default values, so
        // this is never null after this constructor.
        settings = ChatSettings(chat.settings)
        chatCtime = chat.chatCtime
        // notices stays null when the chat has no notice message, but becomes an empty list when
        // the message is present with no entries.
        if (chat.hasMsgNotice()) {
            notices = RecentChatNotice.fromNotices(chat.msgNotice)
        }
        customData = chat.chatCustomData
        bizData = chat.chatBizData
    }

    companion object

    class ChatSettings {
        var msgNoticeType: Int = 0

        var unreadType: Int = 0

        var stickied: Boolean = false
        var boxType: Int = 0

        internal constructor(chatSettings: RecentChatType.ChatSettings) {
            msgNoticeType = chatSettings.msgNoticeType
            unreadType = chatSettings.unreadType
            stickied = chatSettings.stickied
            // Stores the raw enum number, so values this client's enum does not know are kept.
            boxType = chatSettings.boxTypeValue
        }
    }

    class RecentChatNotice {

        @SerializedName("type")
        var type: String? = null

        @SerializedName("notice_target")
        var noticeTarget: Int = 0

        /**
         * The constructor does not assign this and it has no getter here; only Gson
         * deserialization can fill it.
         */
        @SerializedName("users")
        private var users: List<String>? = null

        @SerializedName("msg_id")
        var msgId: String? = null

        @SerializedName("msg_seq")
        var msgSeq: Long = 0L

        internal constructor(msgId: String, notice: MsgNoticeType.ChatNotice, msgSeq: Long) {
            this.type = notice.noticeType
            // Raw enum number, as with boxType.
            this.noticeTarget = notice.noticeTargetValue
            this.msgId = msgId
            this.msgSeq = msgSeq
        }

        companion object Factory {
            /**
             * Every entry shares the msgId and msgSeq of the enclosing MsgNotices. For example,
             * msgId 42 and seq 7 with two notices gives two entries, each with msgId "42" and
             * msgSeq 7.
             */
            fun fromNotices(notices: MsgNoticeType.MsgNotices?): List<RecentChatNotice> {
                val recentChatNotices = mutableListOf<RecentChatNotice>()
                if (notices == null) {
                    return recentChatNotices
                }
                val ns = notices.noticesList
                // A null or empty notice list returns an empty list, never null.
                if (ns == null || ns.isEmpty()) {
                    return recentChatNotices
                }
                for (notice in ns) {
                    val recentChatNotice = RecentChatNotice(
                        "${notices.msgId}",
                        notice,
                        notices.msgSeq
                    )
                    recentChatNotices.add(recentChatNotice)
                }
                return recentChatNotices
            }
        }
    }

    /**
     * One page of recent chats, with nextSeq as the cursor for the following request.
     */
    class RecentChatList {
        var nextSeq: Long = 0L

        var hasStickied = false
        var chats: List<RecentChat>? = null

        constructor()

        constructor(response: RecentChatType.ListRecentChatsResponse) {
            this.nextSeq = response.nextSeq
            // Only the full listing carries hasStickied; the delta constructor leaves it false.
            this.hasStickied = response.hasStickied
            val recentChats = mutableListOf<RecentChat>()
            val chats = response.chatsList
            // An empty response still yields an empty list, so chats is null only after the no-arg
            // constructor.
            if (chats == null || chats.isEmpty()) {
                this.chats = recentChats
                return
            }
            for (chat in chats) {
                recentChats.add(RecentChat(chat))
            }
            this.chats = recentChats
        }

        /**
         * Builds the list from a delta response the same way, except that hasStickied is not set.
         */
        constructor(response: RecentChatType.ListRecentChatsDeltaResponse) {
            this.nextSeq = response.nextSeq
            val recentChats = mutableListOf<RecentChat>()
            val chats = response.chatsList
            if (chats == null || chats.isEmpty()) {
                this.chats = recentChats
                return
            }
            for (chat in chats) {
                recentChats.add(RecentChat(chat))
            }
            this.chats = recentChats
        }
    }
}
