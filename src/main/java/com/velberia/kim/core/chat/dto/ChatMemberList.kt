/*
 * Holds a chat's member list, filled either by Gson from JSON or by converting protobuf member
 * records, with getters that turn missing JSON values into defaults.
 */
package com.velberia.kim.core.chat.dto

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.velberia.kim.proto.kim.chat.v3.ChatType

class ChatMemberList {
    @SerializedName("members")
    var members: List<ChatMember> = listOf()
        get() {
            // Gson sets fields by reflection and can store null despite the non-null type, so the
            // getter swaps null for an empty list and keeps it.
            if (field == null) {
                field = ArrayList()
            }
            return field
        }
        /**
         * Only the constructors assign the list.
         */
        private set

    class ChatMember {
        @SerializedName("biz_uid")
        var bizUid: String? = null
            get() {
                // A null or empty uid becomes "0" and is stored back, so later reads return "0"
                // too.
                if (TextUtils.isEmpty(field)) {
                    field = "0"
                }
                return field
            }

        @SerializedName("role")
        var role: Long = 0

        @SerializedName("ctime")
        var ctime: Long = 0

        @SerializedName("state")
        var state: Int = 0

        @SerializedName("custom_data")
        var customData: String = ""
            get() {
                // Same Gson null guard as members: a missing "custom_data" reads as an empty
                // string.
                if (field == null) {
                    field = ""
                }
                return field
            }
    }

    constructor()

    constructor(members: List<ChatType.ChatMemberInfo?>?) {
        val parsedMembers = mutableListOf<ChatMember>()
        // A null input returns early, leaving members as its default empty list.
        if (members == null) return
        for (member in members) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (member == null) continue
            val chatMember = ChatMember()
            chatMember.bizUid = member.bizUid
            chatMember.role = member.role
            // 秒转为纳秒
            chatMember.ctime = member.ctime * 1000 * 1000000L
            // Keeps the enum's numeric value, not the enum itself.
            chatMember.state = member.state.number
            chatMember.customData = member.customData
            parsedMembers.add(chatMember)
        }
        this.members = parsedMembers
    }
}
