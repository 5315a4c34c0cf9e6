/*
 * Keeps the local chat list in step with the IM server and answers the app's queries about chats,
 * boxes, members, drafts and push settings. Calls that take a ResultCallback run on the store
 * executor through async and report a value or a mapped error. Reads come from the chat table;
 * server calls go through ImApi or KIMRequestService, and fetched chats are written back through
 * save. notifyChatsChanged, called after chat rows change, recomputes the unread LiveData held in
 * unreadObservers. The plain methods further down are the writes event processors make, partly raw
 * SQL on the member, box-setting and offset tables.
 */
package com.velberia.kim.core.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velberia.kim.core.api.KIMCoreBox
import com.velberia.kim.core.api.KIMCoreChat
import com.velberia.kim.core.api.KIMCoreChatNotices
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.chat.dto.BoxListResponse
import com.velberia.kim.core.chat.dto.ChatInfo
import com.velberia.kim.core.chat.dto.ChatMemberList
import com.velberia.kim.core.chat.dto.RecentChat
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.db.entity.BoxEntity
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.event.request.KIMRequestService
import com.velberia.kim.core.message.websocket.WebSocketOrderMsgModel
import com.velberia.kim.core.model.entity.ChatMemberEntity
import com.velberia.kim.core.model.entity.OffsetRecord
import com.velberia.kim.core.sync.BoxSnapshot
import com.velberia.kim.core.sync.ChatModel
import com.velberia.kim.core.sync.ChatNoticesResult
import com.velberia.kim.core.sync.CloudChatPage
import com.velberia.kim.core.sync.ContactsResult
import com.velberia.kim.core.sync.PushSettingData
import com.velberia.kim.core.utils.KIMThreadManager
import com.velberia.kim.proto.kim.chat.box.v3.BoxTypeOuterClass
import com.velberia.kim.proto.kim.chat.v3.ChatType
import com.velberia.kim.proto.kim.msg.v3.MsgNoticeType
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Chats, boxes, members, drafts and push settings: read from the local store where it holds
 * them, from the IM server otherwise; results come on the store thread, in the order asked.
 */
class ChatRepository private constructor(private val db: CoreDatabase) {

    /**
     * Holds one entry per active unread LiveData: the LiveData and the function turning the chat
     * list into its count. It is copy-on-write so entries can be added or removed on the main
     * thread while notifyChatsChanged iterates on another thread.
     */
    private val unreadObservers = CopyOnWriteArrayList<Pair<MutableLiveData<Int>, (List<ChatModel>) -> Int>>()

    /**
     * Runs body on the store executor and hands its value to onSuccess. An Exception goes to
     * onError, mapped by ImApi.errorOf, and onSuccess is then skipped. With a null callback the
     * body still runs, so its writes still happen.
     */
    private fun <T> async(callback: ResultCallback<T>?, body: () -> T) {
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            val result = try {
                body()
            } catch (e: Exception) {
                callback?.onError(ImApi.errorOf(e))
                return@execute
            }
            callback?.onSuccess(result)
        }
    }

    /** Tells the unread-count observers the counts after a change to the chats. */
    fun notifyChatsChanged() {
        // With no active observer the chat table is not read at all.
        if (unreadObservers.isEmpty()) {
            return
        }
        // One read serves every observer, so all counts posted in one call come from the same
        // list.
        val chats = db.chatDao().getChats()
        // This runs on a worker thread, hence postValue; LiveData delivers the latest posted value
        // on the main thread.
        unreadObservers.forEach { (data, count) -> data.postValue(count(chats)) }
    }

    private fun unreadLiveData(count: (List<ChatModel>) -> Int): LiveData<Int> {
        val data = object : MutableLiveData<Int>() {
            // The pair is built once per LiveData so that onInactive removes the very entry
            // onActive added.
            private val entry = Pair<MutableLiveData<Int>, (List<ChatModel>) -> Int>(this, count)

            // The entry is registered only while the LiveData has active observers, so inactive
            // screens cost nothing on each change.
            override fun onActive() {
                unreadObservers.add(entry)
                // An observer that becomes active gets a count at once rather than at the next
                // change. The read goes to the disk executor because onActive is called on the
                // main thread.
                KIMThreadManager.getInstance().diskIO().execute { postValue(count(db.chatDao().getChats())) }
            }

            override fun onInactive() {
                unreadObservers.remove(entry)
            }
        }
        return data
    }

    fun getChatUnreadCountByLocal(): LiveData<Int> = unreadLiveData { chats -> chats.sumOf { it.unreadCount } }

    /**
     * Only chats whose boxType equals the given type count; chats in no box have boxType 0.
     */
    fun getBoxUnreadCountByLocal(boxType: Int): LiveData<Int> =
        unreadLiveData { chats -> chats.filter { it.boxType == boxType }.sumOf { it.unreadCount } }

    /**
     * A chat counts when its chatType is in the list, so an empty list always counts 0.
     */
    fun getChatTypesUnreadCountByLocal(chatTypes: List<Int>): LiveData<Int> =
        unreadLiveData { chats -> chats.filter { it.chatType in chatTypes }.sumOf { it.unreadCount } }

    /**
     * Pages a chat list already read. A timestamp above 0 keeps chats whose last message is
     * strictly older; a count above 0 keeps the first count of them in the order getChats returns.
     * Example: last-message times 300, 200 and 100 with timestamp 250 and count 1 give the chat at
     * 200.
     */
    private fun page(chats: List<ChatModel>, count: Int, timestamp: Long): List<KIMCoreChat> {
        val older = if (timestamp > 0) chats.filter { it.lastMsgTime < timestamp } else chats
        val limited = if (count > 0) older.take(count) else older
        return limited.map { KIMCoreChat(it) }
    }

    /** Local chats from timestamp back (0: from the newest), count of them (0: all); outOfBox leaves out chats in a box. */
    fun getChatList(count: Int, timestamp: Long, outOfBox: Boolean, callback: ResultCallback<List<KIMCoreChat>>?) = async(callback) {
        // With outOfBox only chats of boxType 0 stay; without it every chat does.
        page(db.chatDao().getChats().filter { !outOfBox || it.boxType == 0 }, count, timestamp)
    }

    fun getChatList(count: Int, timestamp: Long, chatTypes: List<Int>, callback: ResultCallback<List<KIMCoreChat>>?) = async(callback) {
        // An empty chatTypes list means no type filter.
        page(db.chatDao().getChats().filter { chatTypes.isEmpty() || it.chatType in chatTypes }, count, timestamp)
    }

    fun getChatListByBoxType(boxTypes: List<Int>, callback: ResultCallback<Map<Int, List<KIMCoreChat>>>?) = async(callback) {
        val chats = db.chatDao().getChats()
        // Each requested type maps to its chats, or to an empty list when it has none. A type
        // asked twice appears once as a key.
        boxTypes.associateWith { type -> chats.filter { it.boxType == type }.map { KIMCoreChat(it) } }
    }

    /**
     * Turns a server chat into the local model. With no latest message, the last time falls back
     * to the chat's creation time and the last message id to "". With no settings, the chat is in
     * no box (0) and not stickied. The draft is the caller's, not the server's.
     */
    private fun toModel(chat: RecentChat, draft: String?) = ChatModel(
        chatId = chat.getChatId().toString(),
        chatType = chat.getChatType(),
        name = chat.getChatName().orEmpty(),
        unreadCount = chat.getUnreadCount(),
        lastMsgSeq = chat.getLatestSeq(),
        lastMsgTime = chat.getLatestMsg()?.ctime ?: chat.getChatCtime(),
        lastMsgId = chat.getLatestMsg()?.msgId?.toString().orEmpty(),
        draft = draft,
        boxType = chat.getSettings()?.boxType ?: 0,
        stickied = chat.getSettings()?.stickied ?: false,
        targetBizUid = chat.getTargetBizUid(),
        customData = chat.getCustomData(),
    )

    private fun save(chat: RecentChat): ChatModel {
        // The draft is taken from the stored row, so refreshing a chat from the server keeps a
        // draft written locally.
        val model = toModel(chat, db.chatDao().getChat(chat.getChatId().toString())?.draft)
        // The read seq and the deleted flag go to upsert beside the model, which carries neither.
        db.chatDao().upsert(model, chat.getLatestReadSeq(), chat.isDeleted())
        // Returns the row as stored when it can be read back, else the model as built.
        return db.chatDao().getChat(model.chatId) ?: model
    }

    /** One page of recent chats from the server, newest first, below timestamp (a chat seq; 0 or -1: from the newest). */
    fun getChatListFromCloud(count: Int, timestamp: Long, isBackward: Boolean, callback: ResultCallback<CloudChatPage>?) = async(callback) {
        val list = if (isBackward) {
            // maxOf turns -1 ("from the newest") into 0. isBackward takes a full page below the
            // cursor; otherwise the delta call asks for chats in ascending order.
            KIMRequestService.getInstance().syncGetFullRecentChats(maxOf(timestamp, 0), count, true, "", 0)
        } else {
            KIMRequestService.getInstance().syncGetDeltaRecentChats(maxOf(timestamp, 0), count, "asc")
        }
        // The whole page is saved in one transaction, and the list handed back holds the chats as
        // stored.
        val chats = db.runInTransaction(java.util.concurrent.Callable { list.chats.orEmpty().map { save(it) } })
        notifyChatsChanged()
        // More pages are reported only for a full page with a positive cursor. With count 20, a
        // page of 20 chats and nextSeq 1234 means more; 15 chats or nextSeq 0 means none.
        CloudChatPage(chats, list.nextSeq, chats.size >= count && list.nextSeq > 0)
    }

    /** Pulls every recent chat page, newest first, into the local store; onPage runs after each page. */
    fun syncRecentChats(onPage: () -> Unit) {
        var maxSeq = 0L
        // Runs on the caller's thread and lets a failed request throw. Pages saved before the
        // failure stay saved, since each page has its own transaction.
        while (true) {
            val list = KIMRequestService.getInstance().syncGetFullRecentChats(maxSeq, SYNC_PAGE, true, "", 0)
            val chats = list.chats.orEmpty()
            db.runInTransaction(Runnable { chats.forEach { save(it) } })
            notifyChatsChanged()
            onPage()
            // Stops on a short page, on a cursor that is not positive, or on a cursor equal to the
            // one just asked, which would fetch the same page forever. Example: 50 chats with
            // nextSeq 900 asks again from 900, and a following page of 12 chats ends the loop.
            if (chats.size < SYNC_PAGE || list.nextSeq <= 0 || list.nextSeq == maxSeq) {
                return
            }
            maxSeq = list.nextSeq
        }
    }

    /** The local chat, or the server's when the store has none. */
    fun getChat(chatId: String, callback: ResultCallback<ChatModel>?) = async(callback) {
        // Only a chat missing locally costs a server call, and the fetched chat is stored before
        // it is returned.
        db.chatDao().getChat(chatId) ?: save(KIMRequestService.getInstance().getRecentChat(chatId))
    }

    fun getBatchChats(chatIds: List<String>, callback: ResultCallback<List<ChatModel>>?) = async(callback) {
        // Ids not in the store are dropped without a server call, so the result can be shorter
        // than chatIds.
        chatIds.mapNotNull { db.chatDao().getChat(it) }
    }

    /** The one-to-one chat with the user, or null when there is none. */
    fun findP2PChat(targetUserId: String, callback: ResultCallback<ChatModel?>?) = async(callback) {
        db.chatDao().findP2PChat(targetUserId)
    }

    fun getDraft(chatId: String, callback: ResultCallback<String>?) = async(callback) {
        // A missing chat and a chat whose draft is null both end in the NotFound error.
        db.chatDao().getChat(chatId)?.draft ?: throw com.velberia.kim.core.service.http.CommonErrorException("NotFound", "no draft")
    }

    fun setDraft(chatId: String, draft: String, callback: ResultCallback<Boolean>?) = async(callback) {
        // setDraft answers the number of rows changed. Zero means there is no such chat and
        // becomes ChatNotFound; otherwise the result is true.
        db.chatDao().setDraft(chatId, draft) > 0 || throw com.velberia.kim.core.service.http.CommonErrorException("ChatNotFound", chatId)
    }

    fun clearDraft(chatId: String, callback: ResultCallback<Boolean>?) = async(callback) {
        // Clearing writes null, which getDraft then reports as NotFound.
        db.chatDao().setDraft(chatId, null) > 0 || throw com.velberia.kim.core.service.http.CommonErrorException("ChatNotFound", chatId)
    }

    /** Sets one personal property of the chat on the server (sticky, unsticky, disturb, undisturb, delete, ...). */
    fun setChatProps(chatId: String, props: String, callback: ResultCallback<Any>?) = async(callback) {
        // The server is asked first; if it fails, the exception leaves the local row untouched.
        ImApi.call("PUT", "/api/v3/recent/chats/$chatId", ImApi.toJson(mapOf("action" to props)))
        // Only sticky, unsticky and delete have a local counterpart; any other action changes the
        // server alone.
        when (props) {
            "sticky" -> db.chatDao().setStickied(chatId, true)
            "unsticky" -> db.chatDao().setStickied(chatId, false)
            "delete" -> db.chatDao().setDeleted(chatId, true)
        }
        notifyChatsChanged()
        true
    }

    fun getChatMetaInfo(chatId: String, callback: ResultCallback<ChatInfo>?) = async(callback) {
        // The chat info arrives as JSON whose Any fields ImApi decodes with its type registry.
        ChatInfo(ImApi.proto<ChatType.ChatInfo>("GET", "/api/v3/chats/$chatId", null, ChatType.ChatInfo.newBuilder()))
    }

    private fun members(chatId: String, query: String): List<ChatMemberList.ChatMember> {
        // query is appended to the members path as given, so callers pass it with its leading
        // question mark or as "".
        val list = ImApi.gson("GET", "/api/v3/chats/$chatId/members$query", null, ChatMemberList::class.java).members
        // Each listed member is stored or updated in one transaction; members absent from the
        // answer are not removed locally.
        db.runInTransaction(Runnable { list.forEach { db.chatMemberDao().upsert(chatId, it) } })
        return list
    }

    fun getChatMember(chatId: String, userId: String, callback: ResultCallback<ChatMemberList.ChatMember>?) = async(callback) {
        // The biz_uid filter is expected to leave one member, and an empty answer becomes
        // MemberNotFound.
        members(chatId, "?biz_uid=$userId").firstOrNull()
            ?: throw com.velberia.kim.core.service.http.CommonErrorException("MemberNotFound", userId)
    }

    /**
     * Null ids become empty strings instead of failing before the request.
     */
    fun getRoleInChat(chatId: String?, userId: String?, callback: ResultCallback<ChatMemberList.ChatMember>?) =
        getChatMember(chatId.orEmpty(), userId.orEmpty(), callback)

    fun getChatMembers(chatId: String, offset: Int, limit: Int, callback: ResultCallback<List<ChatMemberList.ChatMember>>?) =
        async(callback) { members(chatId, "?offset=$offset&limit=$limit") }

    fun getChatMemberList(chatId: String, callback: ResultCallback<List<ChatMemberList.ChatMember>>?) =
        async(callback) { members(chatId, "") }

    /**
     * state=1 is the same value setMemberSendStatus writes for members who may not send.
     */
    fun getDisabledChatMembers(chatId: String, offset: Int, limit: Int, callback: ResultCallback<List<ChatMemberList.ChatMember>>?) =
        async(callback) { members(chatId, "?offset=$offset&limit=$limit&state=1") }

    private fun boxes(): List<BoxSnapshot> {
        val response = BoxListResponse(ImApi.proto<BoxTypeOuterClass.ListBoxesResponse>(
            "GET", "/api/v3/chats/boxes", null, BoxTypeOuterClass.ListBoxesResponse.newBuilder()))
        val chats = db.chatDao().getChats()
        // Leaves out boxes the server marks deleted. Each remaining box is filled from the local
        // chats of its type: the first chat's last message id, the largest last-message time (0
        // for an empty box) and the sum of unread counts, so chats with 3 and 4 unread give 7.
        return response.boxes.filter { !it.setting.deleted }.map { box ->
            val inBox = chats.filter { it.boxType == box.typeValue }
            BoxSnapshot(BoxEntity(box.typeValue, box.name, inBox.firstOrNull()?.lastMsgId, false, box.setting.stickied,
                inBox.maxOfOrNull { it.lastMsgTime } ?: 0, 0, inBox.sumOf { it.unreadCount }, box.bizInfo))
        }
    }

    fun getBoxList(callback: ResultCallback<List<BoxSnapshot>>?) = async(callback) { boxes() }

    fun getBoxByType(type: Int, callback: ResultCallback<KIMCoreBox>?) = async(callback) {
        // The box is looked up in the same filtered list, so a deleted box also ends as
        // BoxNotFound.
        KIMCoreBox(boxes().firstOrNull { it.boxType == type }
            ?: throw com.velberia.kim.core.service.http.CommonErrorException("BoxNotFound", type.toString()))
    }

    fun setBoxProperty(action: String, boxType: Int, callback: ResultCallback<Any>?) = async(callback) {
        // Only the server changes; no local box row is written here.
        ImApi.call("PUT", "/api/v3/chats/boxes/$boxType", ImApi.toJson(mapOf("action" to action)))
        true
    }

    /** Marks every chat of the box read, on the server and here. */
    fun readBox(boxType: Int, callback: ResultCallback<Boolean>?) = async(callback) {
        ImApi.call("POST", "/api/v3/chats/boxes/$boxType/read", null)
        // After the server accepts, each chat of the box is set read up to its last message seq,
        // all in one transaction.
        db.runInTransaction(Runnable {
            db.chatDao().getChats().filter { it.boxType == boxType }.forEach { db.chatDao().setRead(it.chatId, it.lastMsgSeq) }
        })
        notifyChatsChanged()
        true
    }

    fun findChatNotices(chatId: String, timestamp: Long, count: Int, types: List<String>?, isBackward: Boolean,
                        callback: ResultCallback<KIMCoreChatNotices>?) = async(callback) {
        // For timestamp 0, count 20, backward, and types a and b, the query is
        // "?timestamp=0&count=20&order=desc&type=a&type=b". Null types add no type filter.
        val query = "?timestamp=$timestamp&count=$count&order=${if (isBackward) "desc" else "asc"}" +
            types.orEmpty().joinToString("") { "&type=$it" }
        val notices = ImApi.proto<MsgNoticeType.MsgNotices>("GET", "/api/v3/chats/$chatId/notices$query", null,
            MsgNoticeType.MsgNotices.newBuilder())
        KIMCoreChatNotices(ChatNoticesResult(RecentChat.RecentChatNotice.fromNotices(notices)))
    }

    fun getRecentContacts(timestamp: Long, isBackward: Boolean, limit: Int, callback: ResultCallback<ContactsResult?>?) = async(callback) {
        val body = ImApi.gson("GET", "/api/v3/recent/contacts?timestamp=$timestamp&limit=$limit&order=" +
            (if (isBackward) "desc" else "asc"), null, JsonObject::class.java)
        // A missing user_ids array gives an empty list, and a missing next gives 0.
        ContactsResult(body.getAsJsonArray("user_ids")?.map { it.asString }.orEmpty(), body.get("next")?.asLong ?: 0)
    }

    fun getPushSetting(deviceId: String, callback: ResultCallback<PushSettingData>?) = async(callback) {
        val body = ImApi.gson("GET", "/api/v3/push/setting?device_id=$deviceId", null, JsonObject::class.java)
        // Each level object maps its keys to int values; a missing object yields an empty map.
        fun levels(name: String) = body.getAsJsonObject(name)?.entrySet()?.associate { it.key to it.value.asInt }.orEmpty()
        PushSettingData(levels("user"), levels("device"))
    }

    fun updateUserLevelPushSetting(key: String, value: Int, callback: ResultCallback<Any>?) = async(callback) {
        ImApi.call("PUT", "/api/v3/push/setting/user", ImApi.toJson(mapOf("key" to key, "value" to value)))
        true
    }

    fun updateDeviceLevelPushSetting(deviceId: String, key: String, value: Int, callback: ResultCallback<Any>?) = async(callback) {
        ImApi.call("PUT", "/api/v3/push/setting/devices/$deviceId", ImApi.toJson(mapOf("key" to key, "value" to value)))
        true
    }

    /** An order from the long connection: a chat read elsewhere (by this user on another device) is read here too. */
    fun applyOrder(order: WebSocketOrderMsgModel) {
        // Orders other than a chat read are ignored here.
        if (order.isChat() && order.isRead()) {
            db.chatDao().setRead(order.targetId.toString(), order.seq)
            notifyChatsChanged()
        }
    }

    /** Records a message of a chat: a chat not yet known is fetched from the server first. */
    fun onNewMessage(chatId: String, msgId: String, seq: Long, time: Long, fromOther: Boolean) {
        // The chat row must exist before updateLastMsgId can change it, so an unknown chat is
        // fetched and stored first.
        if (db.chatDao().getChat(chatId) == null) {
            try {
                save(KIMRequestService.getInstance().getRecentChat(chatId))
            } catch (e: Exception) {
                // When the fetch fails, a placeholder row with an empty name and zero values is
                // stored, so the message still lands on a chat row.
                db.chatDao().upsert(ChatModel(chatId, 0, "", 0, 0, 0, "", null, 0, false, null, null), 0, false)
            }
        }
        db.chatDao().updateLastMsgId(chatId, msgId, seq, time, fromOther)
        notifyChatsChanged()
    }

    fun readChat(chatId: String, seq: Long) {
        db.chatDao().setRead(chatId, seq)
        notifyChatsChanged()
    }

    fun removeChat(chatId: String) {
        // Marking the chat deleted and deleting its messages share one transaction, so neither
        // happens without the other.
        db.runInTransaction(Runnable {
            db.chatDao().setDeleted(chatId, true)
            db.msgDao().deleteByChatId(chatId)
        })
        notifyChatsChanged()
    }

    // Writes the event stream's processors make to the local store.

    fun runInTransaction(body: Runnable) = db.runInTransaction(body)

    /**
     * Runs SQL on the writable database with bound arguments. These writes bypass the DAOs and do
     * not call notifyChatsChanged.
     */
    private fun exec(sql: String, vararg args: Any?) = db.writableDatabase.execSQL(sql, args)

    /**
     * The column name goes into the SQL text, so it must be one of the fixed names the setters
     * below pass. The flag is stored as 1 or 0.
     */
    private fun setChatFlag(column: String, chatId: String, on: Boolean) =
        exec("UPDATE chats SET $column = ? WHERE chat_id = ?", if (on) 1 else 0, chatId)

    fun addMembers(members: List<ChatMemberEntity>) = members.forEach {
        // The event's type goes to the role column and its seq to ctime. INSERT OR IGNORE leaves
        // an existing member row, role included, as it is.
        exec("INSERT OR IGNORE INTO chat_members (chat_id, user_id, role, ctime) VALUES (?, ?, ?, ?)", it.chatId, it.userId, it.type, it.seq)
    }

    fun removeMembers(members: List<ChatMemberEntity>) = members.forEach {
        db.chatMemberDao().delete(it.chatId, it.userId)
    }

    /** The new owner gets role 3; the old owner becomes a plain member (1). */
    fun transferOwner(chatId: String, userId: String) {
        // Demoting comes first: run after the promotion, this statement would also demote the new
        // owner. Every row with role 3 in this chat becomes 1.
        exec("UPDATE chat_members SET role = 1 WHERE chat_id = ? AND role = 3", chatId)
        // Gives the new owner a row for the next update to change; an existing row is kept.
        exec("INSERT OR IGNORE INTO chat_members (chat_id, user_id) VALUES (?, ?)", chatId, userId)
        exec("UPDATE chat_members SET role = 3 WHERE chat_id = ? AND user_id = ?", chatId, userId)
        exec("UPDATE chats SET owner = ? WHERE chat_id = ?", userId, chatId)
    }

    /** Makes the users admins (role 2) or plain members again. */
    fun setAdmins(chatId: String, userIds: List<String>, admin: Boolean) = userIds.forEach {
        // The insert gives a user not yet stored a row, so the role update has a row to change.
        exec("INSERT OR IGNORE INTO chat_members (chat_id, user_id) VALUES (?, ?)", chatId, it)
        exec("UPDATE chat_members SET role = ? WHERE chat_id = ? AND user_id = ?", if (admin) 2 else 1, chatId, it)
    }

    fun setJoinApprove(chatId: String, on: Boolean) = setChatFlag("join_approve", chatId, on)

    fun setAllSendMsg(chatId: String, disabled: Boolean) = setChatFlag("all_send_disabled", chatId, disabled)

    fun setAdminAddOnly(chatId: String, on: Boolean) = setChatFlag("admin_add_only", chatId, on)

    fun setChangeInfoConstraint(chatId: String, on: Boolean) = setChatFlag("change_info_constraint", chatId, on)

    /** Members who may (state 0) or may not (1) send. */
    fun setMemberSendStatus(chatId: String, userIds: List<String>, disabled: Boolean) = userIds.forEach {
        // Uses the same insert-then-update as setAdmins, here on the state column: 1 when
        // disabled, else 0.
        exec("INSERT OR IGNORE INTO chat_members (chat_id, user_id) VALUES (?, ?)", chatId, it)
        exec("UPDATE chat_members SET state = ? WHERE chat_id = ? AND user_id = ?", if (disabled) 1 else 0, chatId, it)
    }

    fun updateCustomData(chatId: String, data: String) {
        db.chatDao().setCustomData(chatId, data)
        notifyChatsChanged()
    }

    fun updateCustomData(chatId: String, userIds: List<String>, data: String) = userIds.forEach {
        // Only members already stored are changed. Unlike the chat-level overload, no row is
        // inserted and no observer is told.
        exec("UPDATE chat_members SET custom_data = ? WHERE chat_id = ? AND user_id = ?", data, chatId, it)
    }

    /** A personal chat operation made on another device (sticky, read, delete, ...). */
    fun updateChatOperation(chatId: String, action: String, operator: String) {
        // leaved, kicked and dismiss hide the chat like delete, and recovery shows it again.
        // chat_read reads it up to the stored last seq, or 0 for an unknown chat. Any other action
        // changes nothing but still notifies.
        when (action) {
            "sticky" -> db.chatDao().setStickied(chatId, true)
            "unsticky" -> db.chatDao().setStickied(chatId, false)
            "delete", "leaved", "kicked", "dismiss" -> db.chatDao().setDeleted(chatId, true)
            "recovery" -> db.chatDao().setDeleted(chatId, false)
            "chat_read" -> db.chatDao().setRead(chatId, db.chatDao().getChat(chatId)?.lastMsgSeq ?: 0)
        }
        notifyChatsChanged()
    }

    fun updateChatName(chatId: String, name: String) {
        db.chatDao().setName(chatId, name)
        notifyChatsChanged()
    }

    /**
     * Keeps one row per box type, so a later action replaces the earlier one.
     */
    fun updateChatBoxSetting(boxType: Int, action: String) =
        exec("INSERT OR REPLACE INTO box_settings (box_type, action) VALUES (?, ?)", boxType, action)

    fun findOffsetRecord(type: Int, chatId: String = "0"): OffsetRecord? {
        // Streams not tied to a chat use chat id "0", the same default OffsetRecord carries.
        db.readableDatabase.rawQuery("SELECT event_offset FROM offsets WHERE type = ? AND chat_id = ?",
            arrayOf(type.toString(), chatId)).use { c ->
            if (!c.moveToFirst()) return null
            // No row gives null; otherwise the record holds the offset from the first row.
            return OffsetRecord().also { it.type = type; it.chatId = chatId; it.offset = c.getLong(0) }
        }
    }

    /**
     * Type and chat id form the key, so saving replaces the previous offset of that stream.
     */
    fun saveOffsetRecord(record: OffsetRecord) =
        exec("INSERT OR REPLACE INTO offsets (type, chat_id, event_offset) VALUES (?, ?, ?)", record.type, record.chatId, record.offset)

    /** Events of the chat were missed: the chat is read again from the server. */
    fun syncChat(chatId: String, callback: ResultCallback<ChatModel>?) = async(callback) {
        // Unlike getChat, this asks the server even for a stored chat, then notifies the
        // observers.
        save(KIMRequestService.getInstance().getRecentChat(chatId)).also { notifyChatsChanged() }
    }

    /** Personal events were missed: the chat list is read again from the server. */
    fun syncPersonalEvents() {
        // Returns at once. The full resync runs on the store executor after work already queued
        // there, and a failure is only logged.
        KIMThreadManager.getInstance().getStoreExecutor().execute {
            try {
                syncRecentChats {}
            } catch (e: Exception) {
                com.norvavio.woa.lib.wlog.WLog.infoFiltered("ChatRepository", "syncPersonalEvents failed: ${e.message}")
            }
        }
    }

    companion object {
        /**
         * Page size for the full resync; a shorter page ends it.
         */
        private const val SYNC_PAGE = 50

        @Volatile
        private var instance: ChatRepository? = null

        @JvmStatic
        fun getInstance(db: CoreDatabase): ChatRepository {
            val current = instance
            // Fast path without locking when the instance already wraps this database.
            if (current != null && current.db === db) {
                return current
            }
            return synchronized(this) {
                val again = instance
                // Checked again under the lock so that two threads cannot build two repositories.
                // A call with another CoreDatabase builds a new one and replaces the stored
                // instance.
                if (again != null && again.db === db) again else ChatRepository(db).also { instance = it }
            }
        }
    }
}
