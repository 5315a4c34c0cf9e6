/*
 * Builds a Gson-mapped chat description from the protobuf ChatInfo. The init block copies the
 * common fields, then parseInfo decodes the type-specific payload and fills either the one-to-one
 * or the group fields. Status and settings values are copied only when the proto carries those
 * sub-messages; otherwise they keep their defaults. Several string getters turn a null or empty
 * value into "" or "0".
 */
package com.velberia.kim.core.chat.dto

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.velberia.kim.proto.kim.chat.v3.ChatType

class ChatInfo(chatInfo: ChatType.ChatInfo) {
    @SerializedName("id")
    var chatId = "0"

    @SerializedName("type")
    var chatType = 0

    @SerializedName("name")
    var chatName = ""
        get() = if (TextUtils.isEmpty(field)) "" else field

    @SerializedName("ctime")
    var createTime: Long = 0

    @SerializedName("joinApprove")
    var joinApprove = false

    @SerializedName("adminAddOnly")
    var adminAddOnly = false

    @SerializedName("changeChatInfo")
    var changeChatInfo = false

    @SerializedName("customData")
    var customData = ""
        get() = if (TextUtils.isEmpty(field)) "" else field

    @SerializedName("isForbid")
    var forbidden = false

    @SerializedName("forbid_end_time")
    var forbidEndTime: Long = 0

    @SerializedName("isDisableAll")
    var disableAll = false

    /**
     * A null or empty value reads as "0". It is set only by parseInfo, and only for chats of type
     * 1.
     */
    @SerializedName("targetBizUid")
    var targetBizUid = ""
        get() = if (TextUtils.isEmpty(field)) "0" else field

    @SerializedName("memberCount")
    var memberCount = 0

    @SerializedName("owner")
    var owner = ""
        get() = if (TextUtils.isEmpty(field)) "0" else field

    // Gson may leave the field null, so fall back to an empty list
    @SerializedName("admins")
    var admins = emptyList<String>()
        get() = field ?: emptyList()

    /**
     * Decodes bs according to chatType, so chatType must be set first. Type 1 reads P2PChatInfo
     * for targetBizUid, type 2 reads GroupChatInfo for member count, owner and admins, and any
     * other type changes nothing. A parse failure is printed and leaves the fields as they were.
     */
    fun parseInfo(bs: ByteArray) {
        if (chatType == 1) {
            try {
                val p2PChatInfo = ChatType.P2PChatInfo.parseFrom(bs)
                if (p2PChatInfo != null) {
                    targetBizUid = p2PChatInfo.targetBizUid
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (chatType == 2) {
            try {
                val groupChatInfo = ChatType.GroupChatInfo.parseFrom(bs)
                if (groupChatInfo != null) {
                    memberCount = groupChatInfo.memberCount
                    owner = groupChatInfo.owner
                    admins = groupChatInfo.adminsList
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    init {
        chatId = "" + chatInfo.id
        chatType = chatInfo.type
        chatName = chatInfo.name
        // ctime is multiplied by 1000000 before it is stored; for example, 5 becomes 5000000.
        createTime = chatInfo.ctime * 1000000

        // The raw bytes of the Any payload go to parseInfo, which depends on chatType having been
        // assigned on the lines above.
        val info = chatInfo.info
        parseInfo(info.value.toByteArray())
        if (chatInfo.hasChatStatus()) {
            val chatStatus = chatInfo.chatStatus
            forbidden = chatStatus.forbid
            disableAll = chatStatus.disableAllSendMsg
            forbidEndTime = chatStatus.forbidEndTime
        }
        customData = chatInfo.customData
        if (chatInfo.hasSettings()) {
            val settings = chatInfo.settings
            joinApprove = settings.joinApprove
            adminAddOnly = settings.adminAddOnly
            changeChatInfo = settings.changeInfoConstraint
        }
    }
}
