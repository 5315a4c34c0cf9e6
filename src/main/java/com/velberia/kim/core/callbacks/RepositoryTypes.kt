/*
 * Gives short names to the repositories' result types, declares the callback for media uploads and
 * wraps Message values in KIMCoreMessage.
 */
package com.velberia.kim.core.callbacks

import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.chat.dto.ChatInfo
import com.velberia.kim.core.chat.dto.ChatMemberList
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.sync.BoxSnapshot
import com.velberia.kim.core.sync.ChatMessage2
import com.velberia.kim.core.sync.ChatModel
import com.velberia.kim.core.sync.CloudChatPage
import com.velberia.kim.core.sync.ContactsResult
import com.velberia.kim.core.sync.MergeMessagesData
import com.velberia.kim.core.sync.PushSettingData

// The names ChatClient gives the repositories' result types.
typealias Box = BoxSnapshot
typealias Chat = ChatModel
typealias ChatListDto = CloudChatPage
typealias ChatMember = ChatMemberList.ChatMember
typealias ChatMetaInfo = ChatInfo
typealias Contacts = ContactsResult
typealias MergeMessages = MergeMessagesData
typealias Message = ChatMessage2
typealias PushSetting = PushSettingData

/** Upload result of MsgRepository.uploadMedia. */
interface MediaUploadCallback {
    /**
     * Both the file key and the extension may arrive as null, so callers must check before use.
     */
    fun onSuccess(fileKey: String?, extension: String?)

    fun onProgressUpdate(progress: Int)

    /**
     * Reports a failed upload through a CommonError rather than an exception.
     */
    fun onError(errorCode: CommonError)
}

/**
 * Both converters build a new KIMCoreMessage for each message. The list form keeps the input order
 * and returns an empty list for empty input.
 */
object PbConvert {
    @JvmStatic
    fun toKIMCoreMessage(message: Message): KIMCoreMessage = KIMCoreMessage(message)

    @JvmStatic
    fun toKIMCoreMessages(messages: List<Message>): List<KIMCoreMessage> = messages.map { KIMCoreMessage(it) }
}
