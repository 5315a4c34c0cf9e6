/*
 * Gives callers one entry point for chats, boxes, drafts, messages, media and push settings, and
 * hands each request to the chat or message repository obtained from KIMDependencies. Most public
 * methods run in the same order: they check their arguments and report ParamError or FileNotFound,
 * then check that UserSession holds an access key (checkAccessKey reports AK_Lost), log, and call
 * the repository with a nested adapter. The adapters turn repository types such as Chat, Message
 * (through PbConvert), ChatMember or Box into KIMCore types, and turn CommonError into ErrorCode
 * through ErrorCode.create. The one piece of shared state is the set of draft listeners, which
 * setDraft, clearDraft and notifyDraftChanged feed. Forward and operation results go through the
 * callback executor; the other adapters call the caller back on whatever thread the repository
 * uses.
 */
package com.velberia.kim.core.callbacks

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.velberia.kim.core.ApplicationDependencies
import com.velberia.kim.core.Constant
import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.UserSession
import com.velberia.kim.core.api.ErrorCode
import com.velberia.kim.core.api.KIMCoreBox
import com.velberia.kim.core.api.KIMCoreChat
import com.velberia.kim.core.api.KIMCoreChatMember
import com.velberia.kim.core.api.KIMCoreChatMeta
import com.velberia.kim.core.api.KIMCoreChatNotices
import com.velberia.kim.core.api.KIMCoreChats
import com.velberia.kim.core.api.KIMCoreContacts
import com.velberia.kim.core.api.KIMCoreGlobalConfig
import com.velberia.kim.core.api.KIMCoreMergeMessages
import com.velberia.kim.core.api.KIMCoreMessage
import com.velberia.kim.core.api.KIMCoreMessageContentFactory
import com.velberia.kim.core.api.KIMCorePushSetting
import com.velberia.kim.core.api.KIMCoreQuickReplyRequest
import com.velberia.kim.core.api.callback.IMediaUploadCallback
import com.velberia.kim.core.api.callback.IOperationCallback
import com.velberia.kim.core.api.callback.IResultCallback
import com.velberia.kim.core.api.callback.ISendMediaMessageCallback
import com.velberia.kim.core.api.callback.ISendMessageCallback
import com.velberia.kim.core.api.callback.OnDraftChangeListener
import com.velberia.kim.core.api.config.ICustomMessageSenderFactory
import com.velberia.kim.core.api.content.KIMCoreMergeForwardMessage
import com.velberia.kim.core.api.content.KIMCorePicTextMessage
import com.velberia.kim.core.api.utils.LiveObserver
import com.velberia.kim.core.chat.dto.BatchForwardResult
import com.velberia.kim.core.event.request.CommonError
import com.velberia.kim.core.callback.ResultCallback
import com.velberia.kim.core.repository.CustomSenderHandler
import com.velberia.kim.core.util.AppRuntime
import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.wlog.WLog
import java.io.File

class ChatClient {
    /**
     * Draft listeners held for this instance; notifyDraftChanged reads it and the add and remove
     * methods below change it. Only successful setDraft and clearDraft calls cause notifications
     * from inside this class.
     */
    private val draftChangeListeners = LiveObserver<OnDraftChangeListener>()

    /**
     * Runs on every construction and wires KIMDependencies with the application that AppRuntime
     * supplies, so the repository getters used by every method have their dependencies before any
     * call can be made through this instance.
     */
    init {
        KIMDependencies.initialize(
            AppRuntime.getApplication(),
            ApplicationDependencies(AppRuntime.getApplication())
        )
    }

    /**
     * Returns the repository's LiveData directly, without an access-key check, so observers get
     * updates from the local count and no callback is involved.
     */
    fun getChatUnreadCount(): LiveData<Int> {
        return KIMDependencies.getChatRepository().getChatUnreadCountByLocal()
    }

    /**
     * 获取box的未读数
     * @param boxType box类型 [KIMCoreBox]
     * @return 未读数
     */
    fun getUnreadCountByBox(boxType: Int): LiveData<Int> {
        // Forwards the box type as given, with no range check, so an unknown type is handled
        // wholly by the repository's local query.
        return KIMDependencies.getChatRepository().getBoxUnreadCountByLocal(boxType)
    }

    /**
     * 获取会话类型列表的未读数
     */
    fun getUnreadCountByTypes(chatTypes: List<Int>): LiveData<Int> {
        // The list is passed on unchecked; a null or empty list is not rejected here, unlike the
        // list arguments of most callback-based methods below.
        return KIMDependencies.getChatRepository().getChatTypesUnreadCountByLocal(chatTypes)
    }

    /**
     * Adapts the repository's MediaUploadCallback to the public IMediaUploadCallback. A null
     * callback turns every event into a no-op, so an upload can be started without listening for
     * its result.
     */
    class UploadMediaCallback(private val callback: IMediaUploadCallback?) :
        MediaUploadCallback {
        override fun onSuccess(fileKey: String?, extension: String?) {
            if (callback != null) {
                callback.onSuccess(fileKey, extension);
            }
        }

        override fun onProgressUpdate(progress: Int) {
            if (callback != null) {
                callback.onProgressUpdate(progress);
            }
        }

        /**
         * The internal CommonError is converted through ErrorCode.create only when someone is
         * listening, so nothing is built for a null callback.
         */
        override fun onError(errorCode: CommonError) {
            if (callback != null) {
                val pair = ErrorCode.create(errorCode);
                callback.onError(pair)
            }
        }

    }

    /**
     * Starts an upload and returns the repository's string, or null when validation fails before
     * the repository is reached. Unlike most methods here it runs no access-key check.
     */
    fun uploadMedia(
        file: File?,
        @Constant.MEDIA_UPLOAD_TYPE sourceType: String,
        time: Int,
        callback: IMediaUploadCallback?
    ): String? {
        // Both a null file and a path that does not exist on disk end here with FileNotFound,
        // before the source type is even looked at.
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onError(ErrorCode("FileNotFound"));
            }
            return null;
        }

        // An empty source type or a negative time gives ParamError; time 0 is accepted. For
        // example time -1 is rejected and time 0 goes through.
        if (TextUtils.isEmpty(sourceType) || time < 0) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"));
            }
            return null;
        }
        WLog.infoFiltered("KIMCoreClient", "uploadMedia sourceType:$sourceType")
        // Only the absolute path goes to the repository, not the File object, and the caller's
        // callback is wrapped so repository errors reach it as ErrorCode.
        return KIMDependencies.getMsgRepository().uploadMedia(
            file.absolutePath,
            sourceType,
            time,
            UploadMediaCallback(callback)
        )
    }

    /**
     * Shared by every getChatList overload, getChatListAll and getChatListByType; the list from
     * the repository is handed to the caller unchanged, and only errors are converted.
     */
    class ChatListCallback(private val callback: IResultCallback<List<KIMCoreChat>>?) :
        ResultCallback<List<KIMCoreChat>> {
        override fun onSuccess(t: List<KIMCoreChat>) {
            WLog.infoFiltered("KIMCoreClient", "getChatList onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatList onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }


    /**
     * The count and timestamp are not range-checked here, unlike getChatListFromCloud; they go
     * straight to the repository after the access-key check.
     */
    fun getChatList(count: Int, timestamp: Long, callback: IResultCallback<List<KIMCoreChat>>?) {
        if (!checkAccessKey<List<KIMCoreChat>>(callback)) {
            return
        }
        WLog.infoFiltered(
            "KIMCoreClient",
            "getChatList begin count:$count timeStamp:$timestamp Thread:${Thread.currentThread()}"
        )
        // The third argument is fixed to true; getChatListAll differs from this path only by
        // passing false.
        KIMDependencies.getChatRepository()
            .getChatList(count, timestamp, true, ChatListCallback(callback))
    }

    /**
     * Turns the repository's ChatListDto into one KIMCoreChats object instead of a list, so paging
     * data held in the DTO reaches the caller as a single wrapper.
     */
    class CloudChatListCallback(private val callback: IResultCallback<KIMCoreChats>?) :
        ResultCallback<ChatListDto> {
        override fun onSuccess(t: ChatListDto) {
            WLog.infoFiltered("KIMCoreClient", "getChatListFromCloud onSuccess Thread:${Thread.currentThread()}")
            // The DTO is wrapped even when the callback is null, since the wrapper is built before
            // the safe call is applied.
            callback?.onSuccess(KIMCoreChats(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatListFromCloud onError:$errorCode")
            callback?.onError(ErrorCode.create(errorCode))
        }

    }

    /**
     * 从服务器拉取会话
     * @param count 数量，[0,50]
     * @param timeStamp 起始时间戳，不小于-1
     * @param isBackward 是否向后
     * @param callback 结果回调
     */
    fun getChatListFromCloud(
        count: Int,
        timeStamp: Long,
        isBackward: Boolean,
        callback: IResultCallback<KIMCoreChats>?
    ) {
        // Checks the documented limits: count must be within 0..50 and timeStamp at least -1. For
        // example count 51 or timeStamp -2 give ParamError, while count 0 with timeStamp -1
        // passes. This runs before the access-key check, so bad arguments are reported even
        // without a key.
        if (count < 0 || count > 50 || timeStamp < -1) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey<KIMCoreChats>(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatListFromCloud begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getChatListFromCloud(count, timeStamp, isBackward, CloudChatListCallback(callback))
    }


    /**
     * Passes the KIMCoreBox from the repository through as it is, since the repository already
     * returns the public type.
     */
    class GetBoxByTypeCallback(private val callback: IResultCallback<KIMCoreBox>?) :
        ResultCallback<KIMCoreBox> {
        override fun onSuccess(t: KIMCoreBox) {
            WLog.infoFiltered("KIMCoreClient", "getBoxByType onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getBoxByType onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }

        }

    }


    /**
     * 通过类型获取box
     * @param type box类型 [KIMCoreBox]
     * @param callback 回调
     */
    fun getBoxByType(type: Int, callback: IResultCallback<KIMCoreBox>?) {
        if (!checkAccessKey<KIMCoreBox>(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getBoxByType begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().getBoxByType(type, GetBoxByTypeCallback(callback))
    }

    /**
     * Reports every success as true whatever payload the repository returns; the payload is typed
     * Any and ignored.
     */
    class ClearUnreadCountCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {

        override fun onSuccess(t: Any) {
            WLog.infoFiltered("KIMCoreClient", "clearChatUnreadCountBy onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "clearChatUnreadCountBy onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Errors from the repository are not passed on as errors: the caller gets onSuccess(null), so
     * a failed lookup and a chat with no draft can look the same to the caller.
     */
    class GetDraftCallback(private val callback: IResultCallback<String>?) : ResultCallback<String> {

        override fun onSuccess(t: String) {
            WLog.infoFiltered("KIMCoreClient", "getDraft onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getDraft onError:$errorCode")
            // onSuccess with null instead of onError, as described above; callers must handle a
            // null draft.
            callback?.onSuccess(null)
        }

    }

    /**
     * The argument check runs before the access-key check, so an empty chatId gives ParamError
     * even when no key is present.
     */
    fun getDraft(chatId: String?, callback: IResultCallback<String>?) {
        if (TextUtils.isEmpty(chatId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        // The type argument is inferred from callback here, while several other methods spell it
        // out; the generic checkAccessKey behaves the same in both forms.
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getDraft Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getDraft(chatId!!, GetDraftCallback(callback))
    }

    /**
     * Public, so code outside this class can also broadcast a draft change; inside this class only
     * setDraft and clearDraft call it after a successful write.
     */
    fun notifyDraftChanged(chatId: String?, draft: String?) {
        // Iterates over a copy made by toList, so a listener that adds or removes listeners inside
        // onChanged does not change the collection being walked and cannot cause a
        // concurrent-modification error.
        for (observer in draftChangeListeners.observers.toList()) {
            observer.onChanged(chatId, draft)
        }
    }


    /**
     * Wraps the repository's PushSetting in KIMCorePushSetting, which is the shape the public
     * callback expects.
     */
    class GetPushSettingCallback(private val callback: IResultCallback<KIMCorePushSetting>?) :
        ResultCallback<PushSetting> {

        override fun onSuccess(t: PushSetting) {
            WLog.infoFiltered("KIMCoreClient", "getPushSetting onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(KIMCorePushSetting(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getPushSetting onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * deviceId is a non-null parameter, so it is not checked here; only the access key gates the
     * request.
     */
    fun getPushSetting(deviceId: String, callback: IResultCallback<KIMCorePushSetting>?) {
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getPushSetting Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getPushSetting(deviceId, GetPushSettingCallback(callback))
    }

    /**
     * Reports true on any success, ignoring the Any payload; errors are converted to ErrorCode and
     * reported as errors, unlike the draft and props callbacks that report failures as
     * onSuccess(false).
     */
    class DeviceLevelPushSettingCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {

        override fun onSuccess(t: Any) {
            WLog.infoFiltered("KIMCoreClient", "updateDeviceLevelPushSetting onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "updateDeviceLevelPushSetting onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * Same contract as DeviceLevelPushSettingCallback, used by updateUserLevelPushSetting; the two
     * differ only in log text.
     */
    class UserLevelPushSettingCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {

        override fun onSuccess(t: Any) {
            WLog.infoFiltered("KIMCoreClient", "updateUserLevelPushSetting onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "updateUserLevelPushSetting onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * Wraps a single ChatMember for getChatMember; the list callbacks below do the same for each
     * element.
     */
    class GetChatMemberUserCallback(private val callback: IResultCallback<KIMCoreChatMember>?) :
        ResultCallback<ChatMember> {

        override fun onSuccess(t: ChatMember) {
            WLog.infoFiltered("KIMCoreClient", "getChatMember user onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(KIMCoreChatMember(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatMember user onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * Converts a page of ChatMember into KIMCoreChatMember for getChatMembers.
     */
    class GetChatMemberPageCallback(private val callback: IResultCallback<List<KIMCoreChatMember>>?) :
        ResultCallback<List<ChatMember>> {
        override fun onSuccess(t: List<ChatMember>) {
            WLog.infoFiltered("KIMCoreClient", "getChatMember page onSuccess Thread:${Thread.currentThread()}")
            val count = t.size
            // Sized to the input, so the result always has exactly as many members as the
            // repository returned, in the same order.
            val kimCm = arrayOfNulls<KIMCoreChatMember>(count)
            // The range 0..count-1 covers every index; for count 3 it runs i = 0, 1, 2, and for
            // count 0 the range 0..-1 is empty and the result is an empty list.
            for (i in 0..count - 1) {
                kimCm[i] = KIMCoreChatMember(t[i])
            }
            // Every slot was filled by the loop, so requireNoNulls passes and only narrows the
            // type to non-null before asList wraps the array as a list.
            val result = kimCm.requireNoNulls().asList()
            callback?.onSuccess(result)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatMember page onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * 获取一个会话里的一个用户信息
     */
    fun getChatMember(
        chatId: String?,
        userId: String?,
        callback: IResultCallback<KIMCoreChatMember>?
    ) {
        // Both ids must be non-empty. After this no access-key check runs, unlike getChatMembers,
        // so the repository is called even when UserSession holds no key.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(userId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatMember user begin Thread:${Thread.currentThread()}")
        // The !! assertions rely on the isEmpty check above, which already rejected null values;
        // TextUtils.isEmpty gives the compiler no smart cast, so they are needed.
        KIMDependencies.getChatRepository()
            .getChatMember(chatId!!, userId!!, GetChatMemberUserCallback(callback))
    }


    /**
     * 获取会话内一个页面的成员列表
     */
    fun getChatMembers(
        chatId: String?,
        offset: Int,
        limit: Int,
        callback: IResultCallback<List<KIMCoreChatMember>>?
    ) {
        // Page rules: chatId non-empty, offset at least 0, limit within 1..100. For example offset
        // 0 with limit 100 passes, while limit 0 or 101 gives ParamError.
        if (TextUtils.isEmpty(chatId) || offset < 0 || limit <= 0 || limit > 100) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey<List<KIMCoreChatMember>>(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatMember page begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getChatMembers(chatId!!, offset, limit, GetChatMemberPageCallback(callback))
    }

    /**
     * Wraps the repository's ChatMetaInfo in KIMCoreChatMeta before passing it on.
     */
    class GetChatMetaInfoCallback(private val callback: IResultCallback<KIMCoreChatMeta>?) :
        ResultCallback<ChatMetaInfo> {

        override fun onSuccess(t: ChatMetaInfo) {
            WLog.infoFiltered("KIMCoreClient", "getChatMetaInfo onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(KIMCoreChatMeta(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatMetaInfo onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * 查询一个会话的元信息
     */
    fun getChatMetaInfo(chatId: String?, callback: IResultCallback<KIMCoreChatMeta>?) {
        // Only null is rejected here, so an empty chatId passes and reaches the repository, unlike
        // most methods that use TextUtils.isEmpty.
        if (chatId == null) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatMetaInfo begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getChatMetaInfo(chatId!!, GetChatMetaInfoCallback(callback))
    }

    /**
     * Like the draft callbacks, errors reach the caller as onSuccess(false) rather than onError,
     * so a failure carries no ErrorCode.
     */
    class SetChatPropsCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {

        override fun onSuccess(t: Any) {
            WLog.infoFiltered("KIMCoreClient", "setChatProps onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "setChatProps onError:$errorCode")
            // The error code is only logged; callers see just false.
            callback?.onSuccess(false)
        }

    }

    /**
     * 设置会话属性
     * @param chatId 会话id
     * @param props 要设置的属性值
     * @param callback 属性调整结果
     */
    fun setChatProps(chatId: String?, props: String?, callback: IResultCallback<Boolean>?) {
        // Both props and chatId must be non-empty; after this the !! assertions below cannot fail.
        if (TextUtils.isEmpty(props) || TextUtils.isEmpty(chatId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "setChatProps action:$chatId Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .setChatProps(chatId!!, props!!, SetChatPropsCallback(callback))
    }

    /**
     * Shared by every history, range and batch message query; PbConvert turns the repository's
     * Message list into KIMCoreMessage objects in one call.
     */
    class MessageListCallback(private val callback: IResultCallback<List<KIMCoreMessage>>?) :
        ResultCallback<List<Message>> {

        override fun onSuccess(t: List<Message>) {
            WLog.infoFiltered("KIMCoreClient", "getHistoryMessages onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(PbConvert.toKIMCoreMessages(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getHistoryMessages onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    //历史消息获取
    fun getHistoryMessages(
        chatId: String?,
        timestamp: Long,
        limit: Int,
        callback: IResultCallback<List<KIMCoreMessage>>?
    ) {
        // Shared history rules: non-empty chatId, timestamp at least 0, limit within 1..100. For
        // example timestamp 0 with limit 1 passes and limit 101 is rejected.
        if (TextUtils.isEmpty(chatId) || timestamp < 0 || limit <= 0 || limit > 100) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getHistoryMessages begin Thread:${Thread.currentThread()}")
        // The repository takes limit before timestamp, the reverse of this method's own order, so
        // take care when editing either signature.
        KIMDependencies.getMsgRepository()
            .getHistoryMessages(chatId!!, limit, timestamp, MessageListCallback(callback))
    }

    /**
     * Same checks and argument reordering as getHistoryMessages; it uses the repository's forward
     * query and shares its log text.
     */
    fun getHistoryMessagesForward(
        chatId: String?,
        timestamp: Long,
        limit: Int,
        callback: IResultCallback<List<KIMCoreMessage>>?
    ) {
        if (TextUtils.isEmpty(chatId) || timestamp < 0 || limit <= 0 || limit > 100) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getHistoryMessages begin Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getHistoryMessagesForward(chatId!!, limit, timestamp, MessageListCallback(callback))
    }

    /**
     * Same rules as getHistoryMessages with the limit tests written in another order; the accepted
     * range is still 1..100.
     */
    fun getHistoryMessagesFromCloud(
        chatId: String?,
        timestamp: Long,
        limit: Int,
        callback: IResultCallback<List<KIMCoreMessage>>?
    ) {
        if (TextUtils.isEmpty(chatId) || timestamp < 0 || limit > 100 || limit <= 0) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getHistoryMessagesFromCloud begin Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getHistoryMessagesFromCloud(chatId!!, limit, timestamp, MessageListCallback(callback))
    }

    /**
     * Same checks as the other history methods; only the repository query differs.
     */
    fun getHistoryMessagesFromLocal(
        chatId: String?,
        timestamp: Long,
        limit: Int,
        callback: IResultCallback<List<KIMCoreMessage>>?
    ) {
        if (TextUtils.isEmpty(chatId) || timestamp < 0 || limit <= 0 || limit > 100) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getHistoryMessagesFromLocal begin Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getHistoryMessagesFromLocal(chatId!!, limit, timestamp, MessageListCallback(callback))
    }

    // 根据范围获取历史消息
    fun getHistoryMessagesByRange(
        chatId: String?,
        beginMsgTime: Long,
        endMsgTime: Long,
        callback: IResultCallback<List<KIMCoreMessage>>?
    ) {
        // beginMsgTime must be at least 0. The order test applies only when endMsgTime is at least
        // 1, so an endMsgTime of 0 or below skips it. For example begin 500 with end 0 passes,
        // begin 500 with end 400 fails, and begin 400 with end 500 passes.
        if (TextUtils.isEmpty(chatId) || beginMsgTime < 0 || (endMsgTime >= 1 && beginMsgTime > endMsgTime)) {
            WLog.infoFiltered("KIMCoreClient", "getHistoryMessagesByRange beginMsgTime:$beginMsgTime endMsgTime:$endMsgTime")
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getHistoryMessagesByRange begin Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getHistoryMessagesByRange(
                chatId!!,
                beginMsgTime,
                endMsgTime,
                MessageListCallback(callback)
            )
    }

    /**
     * Requires a non-empty chatId and at least one message id; no upper bound is put on the number
     * of ids, unlike deleteMessages.
     */
    public fun getBatchMessages(
        chatId: String?,
        messageIds: List<String>?,
        callback: IResultCallback<List<KIMCoreMessage>>?
    ) {
        if (TextUtils.isEmpty(chatId) || messageIds == null || messageIds.isEmpty()) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getBatchMsgs begin Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getBatchMessages(chatId!!, messageIds, MessageListCallback(callback))
    }

    /**
     * Merges the chosen messages and forwards them to each target chat. Results go through
     * notifyResultSuccess and notifyResultError and so arrive on the callback executor, unlike the
     * plain adapter classes.
     */
    fun forwardMergeMessage(
        param: KIMCoreMessage.KIMCoreForwardParam?,
        resultCallback: IResultCallback<KIMCoreMergeForwardMessage.ForwardResult>?
    ) {
        // A null param, empty chatId, null or empty msgIds, or empty toChatIds all give
        // ParamError; toChatIds is read as never null here.
        if (param == null || param.chatId.isNullOrEmpty()
            || param.msgIds == null || param.msgIds!!.isEmpty()
            || param.toChatIds.isEmpty()
        ) {
            if (resultCallback != null) {
                resultCallback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(resultCallback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "forwardMergeMessage")
        // The anonymous callback turns BatchForwardResult into
        // KIMCoreMergeForwardMessage.ForwardResult before posting it.
        KIMDependencies.getMsgRepository().forwardMerge(
            param.chatId,
            param.msgIds,
            param.toChatIds,
            object : ResultCallback<BatchForwardResult> {
                override fun onSuccess(t: BatchForwardResult) {
                    WLog.infoFiltered("KIMCoreClient", "forwardMergeMessage onSuccess")
                    if (resultCallback != null) {
                        // The null test before the call is repeated inside notifyResultSuccess,
                        // which also returns early on null.
                        notifyResultSuccess(resultCallback, KIMCoreMergeForwardMessage.ForwardResult(t))
                    }
                }

                override fun onError(errorCode: CommonError) {
                    WLog.infoFiltered("KIMCoreClient", "forwardMergeMessage onError:$errorCode")
                    if (resultCallback != null) {
                        notifyResultError(resultCallback, ErrorCode.create(errorCode))
                    }
                }
            })
    }

    /**
     * Updates a card message's action data; chatId, msgId and metaInfo must all be non-empty.
     */
    fun updateCardMessageAction(
        chatId: String?,
        msgId: String?,
        metaInfo: MutableMap<String, String>?,
        callback: IResultCallback<Boolean>?
    ) {

        if (chatId.isNullOrEmpty() ||
            msgId.isNullOrEmpty() ||
            metaInfo.isNullOrEmpty()
        ) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "updateCardMessageAction Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .updateCardMessageAction(
                chatId,
                msgId,
                metaInfo,
                UpdateCardMessageActionCallback(callback)
            )
    }

    /**
     * Reports true for any success payload; used only by updateCardMessageAction.
     */
    class UpdateCardMessageActionCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {
        override fun onSuccess(t: Any) {
            WLog.infoFiltered(
                "KIMCoreClient",
                "updateCardMessageAction onSuccess Thread:${Thread.currentThread()}"
            )
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "updateCardAction onError:$errorCode")
            if (null != callback) {
                callback.onError(ErrorCode.create(errorCode))
            }
        }

    }

    /**
     * Passes the repository's read status through as it is, since it is already the public
     * KIMCoreMessage type.
     */
    class MessageReadStatusCallback(
        private val callback: IResultCallback<KIMCoreMessage.KIMCoreMessageReadStatus>?
    ) : ResultCallback<KIMCoreMessage.KIMCoreMessageReadStatus> {
        override fun onSuccess(t: KIMCoreMessage.KIMCoreMessageReadStatus) {
            WLog.infoFiltered("KIMCoreClient", "getMessageReadMembers onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getMessageReadMembers onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Pages through the members who have or have not read a message, chosen by isRead.
     */
    fun getMessageReadMembers(
        chatId: String?,
        msgId: String?,
        isRead: Boolean,
        offset: Int,
        limit: Int,
        callback: IResultCallback<KIMCoreMessage.KIMCoreMessageReadStatus>?
    ) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgId) || limit <= 0 || limit > 100 || offset < 0) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getMessageReadMembers Thread:${Thread.currentThread()}")
        // The repository takes offset, limit, isRead, a different order from this method's own
        // parameters.
        KIMDependencies.getMsgRepository()
            .getMessageReadMembers(chatId!!, msgId!!, offset, limit, isRead, MessageReadStatusCallback(callback))
    }

    /**
     * resId is optional and passed as it is, even when null; only chatId and msgId are required.
     */
    fun getForwardMergeMessages(
        chatId: String?,
        msgId: String?,
        resId: String?,
        callback: IResultCallback<KIMCoreMergeMessages>?
    ) {
        if (chatId.isNullOrEmpty() ||
            msgId.isNullOrEmpty()
        ) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getForwardMergeMessages")
        // isNullOrEmpty has a Kotlin contract, so chatId and msgId are smart-cast to non-null here
        // and need no !!.
        KIMDependencies.getMsgRepository()
            .getForwardMergeMessages(chatId, msgId, resId, GetMergeMessagesCallback(callback))
    }

    class GetMergeMessagesCallback(private val callback: IResultCallback<KIMCoreMergeMessages>?) :
        ResultCallback<MergeMessages> {
        override fun onSuccess(t: MergeMessages) {
            WLog.infoFiltered("KIMCoreClient", "getForwardMergeMessages onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(KIMCoreMergeMessages(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getForwardMergeMessages onError:$errorCode")
            if (null != callback) {
                callback.onError(ErrorCode.create(errorCode))
            }
        }

    }

    /**
     * Converts the full member list the same way as GetChatMemberPageCallback; used by
     * getChatMemberList.
     */
    class GetChatMemberCallback(private val callback: IResultCallback<List<KIMCoreChatMember>>?) :
        ResultCallback<List<ChatMember>> {

        override fun onSuccess(t: List<ChatMember>) {
            WLog.infoFiltered("KIMCoreClient", "getChatMember onSuccess Thread:${Thread.currentThread()}")
            val count = t.size
            val kimCm = arrayOfNulls<KIMCoreChatMember>(count)
            for (i in 0..count - 1) {
                kimCm[i] = KIMCoreChatMember(t[i])
            }
            val result = kimCm.requireNoNulls().asList()
            callback?.onSuccess(result)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatMember onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }

        }

    }

    /**
     * Fetches every member of a chat at once, with no offset or limit, unlike getChatMembers.
     */
    fun getChatMemberList(chatId: String?, callback: IResultCallback<List<KIMCoreChatMember>>?) {
        if (TextUtils.isEmpty(chatId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatMember begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getChatMemberList(chatId!!, GetChatMemberCallback(callback))
    }


    /**
     * Converts a single repository Message to KIMCoreMessage through PbConvert for getMessage.
     */
    class GetMessageCallback(private val callback: IResultCallback<KIMCoreMessage>?) :
        ResultCallback<Message> {

        override fun onSuccess(t: Message) {
            WLog.infoFiltered("KIMCoreClient", "getMessage onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(PbConvert.toKIMCoreMessage(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getMessage onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    fun getMessage(chatId: String?, msgId: String?, callback: IResultCallback<KIMCoreMessage>?) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getMessage begin Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getMessage(chatId!!, msgId!!, GetMessageCallback(callback))
    }

    /**
     * Builds a new list with one KIMCoreBox per Box, in the repository's order.
     */
    class GetBoxListCallback(private val callback: IResultCallback<List<KIMCoreBox>>?) :
        ResultCallback<List<Box>> {

        override fun onSuccess(t: List<Box>) {
            WLog.infoFiltered("KIMCoreClient", "getBoxList onSuccess Thread:${Thread.currentThread()}")
            var result = ArrayList<KIMCoreBox>()
            for (box in t) {
                result.add(KIMCoreBox(box))
            }
            callback?.onSuccess(result)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getBoxList onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }

        }
    }


    /**
     * Like SetChatPropsCallback, failures are reported as onSuccess(false).
     */
    class SetBoxPropsCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {

        override fun onSuccess(t: Any) {
            WLog.infoFiltered("KIMCoreClient", "setBoxProps onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "setBoxProps onError:$errorCode")
            // The caller gets false, not the error code.
            callback?.onSuccess(false)
        }

    }

    /**
     * 会话盒子属性设置
     * @param action 设置动作类型，"read" 时将box置为已读
     */
    fun setBoxProperty(action: String, boxType: Int, callback: IResultCallback<Boolean>?) {
        // An empty action is rejected before the access-key check.
        if (TextUtils.isEmpty(action)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        // The "read" action never reaches setBoxProperty on the repository: it goes to readBox,
        // which uses ReadBoxCallback. So its errors come back through onError, while the errors of
        // other actions come back as onSuccess(false).
        if ("read" == action) {
            readBox(boxType, callback)
            return
        }
        WLog.infoFiltered("KIMCoreClient", "setBoxProps action:$action Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().setBoxProperty(action, boxType, SetBoxPropsCallback(callback))
    }

    /**
     * Gets the recalled message back from the repository and converts it through PbConvert, so the
     * caller receives the message as it is after the recall.
     */
    class RecallMessageCallback(private val callback: IResultCallback<KIMCoreMessage>?) :
        ResultCallback<Message> {

        override fun onSuccess(t: Message) {
            WLog.infoFiltered("KIMCoreClient", "recallMessage onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(PbConvert.toKIMCoreMessage(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "recallMessage onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * Both ids must be non-empty before the access-key check and the recall request.
     */
    fun recallMessage(
        chatId: String?,
        msgId: String?,
        callback: IResultCallback<KIMCoreMessage>?
    ) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "recallMessage")
        KIMDependencies.getMsgRepository()
            .recallMessage(chatId!!, msgId!!, RecallMessageCallback(callback))
    }

    /**
     * Wraps a repository Chat in KIMCoreChat for getChat.
     */
    class GetChatCallback(private val callback: IResultCallback<KIMCoreChat>?) :
        ResultCallback<Chat> {

        override fun onSuccess(t: Chat) {
            WLog.infoFiltered("KIMCoreClient", "getChat onSuccess Thread:${Thread.currentThread()}")
            val chat = KIMCoreChat(t)
            callback?.onSuccess(chat)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChat onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Fetches one chat by id.
     */
    fun getChat(chatId: String?, callback: IResultCallback<KIMCoreChat>?) {
        // Only null is rejected, as in getChatMetaInfo, so an empty id reaches the repository.
        if (chatId == null) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChat begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getChat(chatId!!, GetChatCallback(callback))
    }

    /**
     * The repository may report success with no chat, so a missing one-to-one chat arrives as
     * onSuccess(null) rather than as an error.
     */
    class FindP2PChatCallback(private val callback: IResultCallback<KIMCoreChat>?) :
        ResultCallback<Chat?> {

        override fun onSuccess(t: Chat?) {
            WLog.infoFiltered("KIMCoreClient", "findP2PChat onSuccess Thread:${Thread.currentThread()}")
            // A KIMCoreChat is built only when the repository found a chat.
            val chat = if (t == null) null else KIMCoreChat(t)
            callback?.onSuccess(chat)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "findP2PChat onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }


    /**
     * Looks up the one-to-one chat with targetUserId; see FindP2PChatCallback for the null result
     * when none exists.
     */
    fun findP2PChat(targetUserId: String?, callback: IResultCallback<KIMCoreChat>?) {
        if (TextUtils.isEmpty(targetUserId)) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "findP2PChat begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().findP2PChat(targetUserId!!, FindP2PChatCallback(callback))
    }

    /**
     * Wraps the member record returned for a role lookup in KIMCoreChatMember.
     */
    class RoleInChatCallback(private val callback: IResultCallback<KIMCoreChatMember>?) :
        ResultCallback<ChatMember> {
        override fun onSuccess(t: ChatMember) {
            WLog.infoFiltered("KIMCoreClient", "getRoleInChat onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(KIMCoreChatMember(t))
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getRoleInChat onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }


    /**
     * Can call the callback twice: once from a local load task and once from the repository.
     */
    fun getRoleInChat(
        chatId: String?,
        userId: String?,
        callback: IResultCallback<KIMCoreChatMember>?
    ) {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(userId)) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }

        // The local load task is queued on the work executor before the access key is checked, so
        // it runs even when the later check fails and the method returns early.
        KIMThreadManager.getInstance().getWorkExecutor()
            .execute(RoleInChatLocalLoadTask(chatId, userId, callback))

        // Unlike other methods, this failure is also logged, because the callback may already have
        // a local answer queued.
        if (!checkAccessKey(callback)) {
            WLog.infoFiltered("KIMCoreClient", "getRoleInChat akCheck fail.")
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getRoleInChat begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().getRoleInChat(chatId, userId, RoleInChatCallback(callback))
    }

    /**
     * Converts each Chat to KIMCoreChat in order for getBatchChats.
     */
    class GetBatchChatCallback(private val callback: IResultCallback<List<KIMCoreChat>>?) :
        ResultCallback<List<Chat>> {

        override fun onSuccess(t: List<Chat>) {
            WLog.infoFiltered("KIMCoreClient", "getBatchChat onSuccess Thread:${Thread.currentThread()}")
            val result = ArrayList<KIMCoreChat>()
            for (chat in t) {
                result.add(KIMCoreChat(chat))
            }
            callback?.onSuccess(result)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getBatchChat onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }

        }

    }


    /**
     * A null or empty id list gives ParamError; the list is not limited in size here.
     */
    fun getBatchChats(chatIds: List<String>?, callback: IResultCallback<List<KIMCoreChat>>?) {
        if (chatIds == null || chatIds.isEmpty()) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getBatchChat begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getBatchChats(chatIds!!, GetBatchChatCallback(callback))
    }

    /**
     * Adapts the repository's result callback to ISendMessageCallback, whose success method is
     * onSuss.
     */
    class SendMessageCallbackAdapter(private val callback: ISendMessageCallback?) :
        ResultCallback<KIMCoreMessage> {

        override fun onSuccess(t: KIMCoreMessage?) {
            WLog.infoFiltered(
                "KIMCoreClient", "sendMessage onSuccess Thread:${Thread.currentThread()}"
            )
            if (null != callback) {
                callback.onSuss(t)
            }
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "sendMessage onError:${errorCode}")
            if (null != callback) {
                // Failures from the repository are reported with a null message, while the checks
                // in sendMessage pass the message itself, so callers cannot count on getting the
                // message back on error.
                callback.onError(null, ErrorCode.create(errorCode))
            }
        }
    }

    /**
     * Used for image, video, file, pic-text and resend sends; it adds progress forwarding to the
     * plain send adapter.
     */
    class MediaSendCallbackAdapter(private val callback: ISendMediaMessageCallback?) :
        ResultCallback<KIMCoreMessage> {

        override fun onSuccess(t: KIMCoreMessage?) {
            WLog.infoFiltered("KIMCoreClient", "sendMediaMessage onSuccess Thread:${Thread.currentThread()}")
            if (null != callback) {
                callback.onSuss(t)
            }
        }

        /**
         * Each progress update carries the message so the caller can tell which send it belongs
         * to.
         */
        override fun onProgressUpdate(msg: KIMCoreMessage?, progress: Int) {
            WLog.infoFiltered("KIMCoreClient", "sendMediaMessage progress:$progress Thread:${Thread.currentThread()}")
            if (null != callback) {
                callback.onProgress(msg, progress)
            }
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "sendMediaMessage onError:${errorCode}")
            if (null != callback) {
                callback.onError(null, ErrorCode.create(errorCode))
            }
        }
    }

    /**
     * Passes the resolved download URL string straight through.
     */
    class GetMediaDownloadUrlCallback(private val callback: IResultCallback<String>?) :
        ResultCallback<String> {
        override fun onSuccess(t: String) {
            WLog.infoFiltered("KIMCoreClient", "getMediaDownloadUrl onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getMediaDownloadUrl onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Gets a download URL for a file key; an empty key gives ParamError before the access-key
     * check.
     */
    fun getMediaDownloadUrl(fileKey: String?, callback: IResultCallback<String>?) {
        if (TextUtils.isEmpty(fileKey)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getMediaDownloadUrl")
        KIMDependencies.getMsgRepository()
            .getMediaDownloadUrl("", fileKey!!, GetMediaDownloadUrlCallback(callback))
    }

    /**
     * Passes the page result through as it is, and it may be null.
     */
    class GetMessageQuickRepliesCallback(
        private val callback: IResultCallback<KIMCoreQuickReplyRequest.PageResult>?
    ) : ResultCallback<KIMCoreQuickReplyRequest.PageResult> {
        override fun onSuccess(t: KIMCoreQuickReplyRequest.PageResult?) {
            WLog.infoFiltered("KIMCoreClient", "getMessageQuickReplies onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getMessageQuickReplies onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Passes the quick-reply result through as it is, and it may be null.
     */
    class MessageQuickReplyCallback(
        private val callback: IResultCallback<KIMCoreQuickReplyRequest.Result>?
    ) : ResultCallback<KIMCoreQuickReplyRequest.Result> {
        override fun onSuccess(t: KIMCoreQuickReplyRequest.Result?) {
            WLog.infoFiltered("KIMCoreClient", "messageQuickReply onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "messageQuickReply onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Reports the repository's Boolean rather than a fixed true, so a read request the repository
     * answers with false reaches the caller as false.
     */
    class ReadBoxCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Boolean> {
        override fun onSuccess(t: Boolean) {
            WLog.infoFiltered("KIMCoreClient", "readBox onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "readBox onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Passes the repository's KIMCoreChatNotices through as it is, and it may be null.
     */
    class FindChatNoticesCallback(private val callback: IResultCallback<KIMCoreChatNotices>?) :
        ResultCallback<KIMCoreChatNotices> {
        override fun onSuccess(t: KIMCoreChatNotices?) {
            WLog.infoFiltered("KIMCoreClient", "findChatNotices onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "findChatNotices onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * Queries a chat's notices from timestamp in the direction isBackward gives, optionally
     * filtered by types.
     */
    fun findChatNotices(
        chatId: String?,
        timestamp: Long,
        count: Int,
        isBackward: Boolean,
        types: List<String>?,
        callback: IResultCallback<KIMCoreChatNotices>?
    ) {
        // Only a null chatId is rejected; timestamp, count and types are passed on without checks.
        if (chatId == null) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "findChatNotices begin Thread:${Thread.currentThread()}")
        // The repository takes types before isBackward, a different order from this method's own
        // parameters.
        KIMDependencies.getChatRepository()
            .findChatNotices(chatId, timestamp, count, types, isBackward, FindChatNoticesCallback(callback))
    }

    /**
     * A general Boolean pass-through shared by checkMessageExists, deleteLocalMessage and
     * updateMsgReadStatus; its log text names none of them.
     */
    class BooleanResultCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Boolean> {
        override fun onSuccess(t: Boolean) {
            WLog.infoFiltered("KIMCoreClient", "booleanResult onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "booleanResult onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }


    /**
     * Gate used by most request methods: an empty access key in UserSession reports AK_Lost
     * through the callback and returns false, so the caller must return as soon as this is false.
     */
    fun <T> checkAccessKey(callback: IResultCallback<T>?): Boolean {
        if (TextUtils.isEmpty(UserSession.getAccessKey())) {
            callback?.onError(ErrorCode("AK_Lost"))
            return false
        }
        return true
    }

    /**
     * Send-path form of the gate: ISendMessageCallback's onError also takes the message, so the
     * message that could not be sent is handed back with AK_Lost. resendMessage passes null here.
     */
    fun checkAccessKey(message: KIMCoreMessage?, callback: ISendMessageCallback?): Boolean {
        if (TextUtils.isEmpty(UserSession.getAccessKey())) {
            if (callback != null) {
                callback.onError(message, ErrorCode("AK_Lost"))
            }
            return false
        }
        return true
    }

    /**
     * The repository may return no contacts, in which case the caller gets onSuccess(null) rather
     * than an empty KIMCoreContacts.
     */
    class RecentContactsCallback(private val callback: IResultCallback<KIMCoreContacts>?) :
        ResultCallback<Contacts?> {
        override fun onSuccess(t: Contacts?) {
            WLog.infoFiltered("KIMCoreClient", "getRecentContacts onSuccess Thread:${Thread.currentThread()}")
            // A KIMCoreContacts is built only when the repository returned data.
            callback?.onSuccess(if (t == null) null else KIMCoreContacts(t))

        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getRecentContacts onError:${errorCode}")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * 获取最近联系人列表
     */
    fun getRecentContacts(
        limit: Int,
        timestamp: Long,
        isBackward: Boolean,
        callback: IResultCallback<KIMCoreContacts>?
    ) {
        // No argument checks run here: limit and timestamp go to the repository as given.
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getRecentContacts Thread:${Thread.currentThread()}")
        // The repository takes timestamp, isBackward, limit, a different order from this method's
        // parameters.
        KIMDependencies.getChatRepository()
            .getRecentContacts(timestamp, isBackward, limit, RecentContactsCallback(callback))
    }

    /**
     * Converts the page of muted members the same way as GetChatMemberPageCallback.
     */
    class GetChatMemberDisableCallback(private val callback: IResultCallback<List<KIMCoreChatMember>>?) :
        ResultCallback<List<ChatMember>> {

        override fun onSuccess(t: List<ChatMember>) {
            WLog.infoFiltered("KIMCoreClient", "getChatDisableMember page onSuccess Thread:${Thread.currentThread()}")
            val count = t.size
            val kimCm = arrayOfNulls<KIMCoreChatMember>(count)
            for (i in 0..count - 1) {
                kimCm[i] = KIMCoreChatMember(t[i])
            }
            val result = kimCm.requireNoNulls().asList()
            callback?.onSuccess(result)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatDisableMember page onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * 获取被禁言用户列表
     * @param chatId 会话id
     * @param offset 分页参数
     * @param limit 分页参数,最大100
     * @param callback 结果回调
     */
    fun getChatDisableMembers(
        chatId: String?,
        offset: Int,
        limit: Int,
        callback: IResultCallback<List<KIMCoreChatMember>>?
    ) {
        // Same page rules as getChatMembers: offset at least 0, limit within 1..100.
        if (TextUtils.isEmpty(chatId) || offset < 0 || limit <= 0 || limit > 100) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatDisableMember page begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .getDisabledChatMembers(chatId!!, offset, limit, GetChatMemberDisableCallback(callback))
    }

    /**
     * Reports true on any success payload; used by deleteMessages.
     */
    class DeleteMessagesCallback(private val callback: IResultCallback<Boolean>?) :
        ResultCallback<Any> {

        override fun onSuccess(t: Any) {
            WLog.infoFiltered("KIMCoreClient", "deleteMessages onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(true)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "deleteMessages onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }

    }

    /**
     * Deletes a batch of messages by id within one chat.
     */
    fun deleteMessages(
        chatId: String?,
        messageIds: List<String>?,
        callback: IResultCallback<Boolean>?
    ) {
        // Accepts between 1 and 100 ids. For example 100 ids pass and 101 give ParamError.
        if (TextUtils.isEmpty(chatId) || messageIds == null || messageIds.isEmpty() ||
            messageIds.size > 100
        ) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        KIMDependencies.getMsgRepository()
            .deleteMessages(chatId!!, messageIds!!, DeleteMessagesCallback(callback))
    }

    /**
     * Runs no access-key check itself; when reached through setBoxProperty the check has already
     * passed there, but a direct call goes straight to the repository.
     */
    fun readBox(boxType: Int, callback: IResultCallback<Boolean>?) {
        WLog.infoFiltered("KIMCoreClient", "readBox boxType:$boxType")
        KIMDependencies.getChatRepository().readBox(boxType, ReadBoxCallback(callback))
    }

    /**
     * 清空会话的未读数
     */
    fun clearChatUnreadCount(chatId: String?, callback: IResultCallback<Boolean>?) {
        // An empty chatId is rejected before the access-key check.
        if (TextUtils.isEmpty(chatId)) {
            if (callback != null) {
                val pair = ErrorCode("ParamError")
                callback.onError(pair)
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "clearChatUnreadCountBy begin Thread:${Thread.currentThread()}")
        // The unread count is cleared through the message repository, not the chat repository.
        KIMDependencies.getMsgRepository().clearChatUnreadCount(chatId!!, ClearUnreadCountCallback(callback))
    }

    /**
     * Removes a chat's draft and, only on success, tells draft listeners the draft is now the
     * empty string.
     */
    fun clearDraft(chatId: String?, callback: IResultCallback<Boolean>?) {
        if (chatId.isNullOrEmpty()) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "clearDraft Thread:${Thread.currentThread()}")
        // Failures are reported as onSuccess(false) and no listener is notified, so listeners only
        // ever see drafts that were actually stored or cleared.
        KIMDependencies.getChatRepository().clearDraft(chatId, object : ResultCallback<Boolean> {
            override fun onSuccess(t: Boolean) {
                WLog.infoFiltered("KIMCoreClient", "clearDraft onSuccess Thread:${Thread.currentThread()}")
                callback?.onSuccess(true)
                // Runs after the caller's own callback, so the caller learns of the result before
                // the listeners do.
                notifyDraftChanged(chatId, "")
            }

            override fun onError(errorCode: CommonError) {
                WLog.infoFiltered("KIMCoreClient", "clearDraft onError:$errorCode")
                // The error code is only logged.
                callback?.onSuccess(false)
            }
        })
    }

    /**
     * Stores a draft and notifies listeners with the new text on success.
     */
    fun setDraft(chatId: String?, draft: String?, resultCallback: IResultCallback<Boolean>?) {
        // An empty draft is rejected, so clearing a draft has to go through clearDraft.
        if (chatId.isNullOrEmpty() || draft.isNullOrEmpty()) {
            if (resultCallback != null) {
                resultCallback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(resultCallback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "setDraft $draft Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository()
            .setDraft(chatId, draft, object : ResultCallback<Boolean> {
                override fun onSuccess(t: Boolean) {
                    WLog.infoFiltered("KIMCoreClient", "setDraft onSuccess Thread:${Thread.currentThread()}")
                    resultCallback?.onSuccess(true)
                    // Uses the chatId and draft captured from the call; after the emptiness check
                    // above both are smart-cast to non-null.
                    notifyDraftChanged(chatId, draft)
                }

                override fun onError(errorCode: CommonError) {
                    WLog.infoFiltered("KIMCoreClient", "setDraft onError:$errorCode")
                    resultCallback?.onSuccess(false)
                }
            })
    }

    /**
     * With an owner, the listener is registered through LiveObserver's owner form; without one,
     * through its plain form.
     */
    fun addDraftChangeListener(owner: LifecycleOwner?, listener: OnDraftChangeListener) {
        if (owner != null) {
            draftChangeListeners.addObserver(owner, listener)
        } else {
            draftChangeListeners.addObserver(listener)
        }

    }

    /**
     * Removes the listener from the same set that notifyDraftChanged walks.
     */
    fun removeDraftChangeListener(listener: OnDraftChangeListener) {
        draftChangeListeners.removeObserver(listener)
    }

    /**
     * Registers the factory with the CustomSenderHandler singleton, not with this instance, so it
     * applies beyond this ChatClient.
     */
    fun registerCustomSenderFactory(factory: ICustomMessageSenderFactory) {
        CustomSenderHandler.getInstance().registerFactory(factory)
    }

    /**
     * Picks the send route from the message content type and hands the files to the matching
     * repository method.
     */
    fun sendMediaMessage(
        message: KIMCoreMessage?,
        resFile: File?,
        coverFile: File?,
        callback: ISendMediaMessageCallback?
    ) {
        // A null message or resource file gives ParamError; coverFile may be null and is used only
        // by the image route.
        if (message == null || resFile == null) {
            if (callback != null) {
                callback.onError(message, ErrorCode("ParamError"))
            }
            return
        }
        // A resource file that does not exist gives FileNotFound, and this check comes before the
        // access-key check.
        if (!resFile.exists()) {
            if (callback != null) {
                callback.onError(message, ErrorCode("FileNotFound"))
            }
            return
        }

        // Uses the send-path gate so the message is returned with AK_Lost.
        if (!checkAccessKey(message, callback)) {
            return
        }
        // Maps the content's type to the numeric code that the branches below test.
        val msgType = KIMCoreMessageContentFactory.msgType(message.content.type())
        WLog.infoFiltered("KIMCoreClient", "sendMedia msgType:$msgType")
        // 2: 图片, 5: 视频, 6: 图文, 其他按文件发送
        when (msgType) {
            2 -> {
                KIMDependencies.getMsgRepository()
                    .sendImageMessage(message, resFile, coverFile, MediaSendCallbackAdapter(callback))
            }
            5 -> {
                KIMDependencies.getMsgRepository()
                    .sendVideoMessage(message, resFile, MediaSendCallbackAdapter(callback))
            }
            6 -> {
                // The pic-text route goes through the full sendPicText checks with a single file
                // and no description files, so the content must report exactly one image item.
                sendPicTextMessage(message, listOf(resFile), callback)
            }
            else -> {
                // Every other type, including unrecognized ones, is sent as a file.
                KIMDependencies.getMsgRepository()
                    .sendFileMessage(message, resFile, MediaSendCallbackAdapter(callback))
            }
        }

    }

    /**
     * A short form of sendPicText with no description files.
     */
    fun sendPicTextMessage(
        message: KIMCoreMessage?,
        picFiles: List<File?>?,
        callback: ISendMediaMessageCallback?
    ) {
        sendPicText(message, picFiles, null, callback)
    }

    /**
     * 发送图文消息
     * @param picFiles 图片列表文件
     * @param desFiles 描述列表文件
     */
    fun sendPicText(
        message: KIMCoreMessage?,
        picFiles: List<File?>?,
        desFiles: List<File?>?,
        callback: ISendMediaMessageCallback?
    ) {
        // The message must be non-null and picFiles must hold at least one entry.
        if (message == null || picFiles == null || picFiles.isEmpty()) {
            if (callback != null) {
                callback.onError(message, ErrorCode("ParamError"))
            }
            return
        }
        // Description files are optional, but when any are given their count must equal the
        // picture count. For example 3 pictures with 2 description files give ParamError, while 3
        // pictures with an empty list pass.
        if (desFiles != null && !desFiles.isEmpty() && desFiles.size != picFiles.size) {
            if (callback != null) {
                callback.onError(message, ErrorCode("ParamError"))
            }
            return
        }
        // The content must be a KIMCorePicTextMessage; the cast throws otherwise.
        val content = message.content
        // The content's declared image count must equal the number of files. For example
        // imageItemCount 2 with 3 files gives ParamError.
        if ((content as KIMCorePicTextMessage).imageItemCount != picFiles.size) {
            if (callback != null) {
                callback.onError(message, ErrorCode("ParamError"))
            }
            return
        }
        // Each picture file is checked in order: a null entry gives ParamError and a missing file
        // gives FileNotFound, and the first failure ends the method.
        for (file in picFiles) {
            if (file == null) {
                if (callback != null) {
                    callback.onError(message, ErrorCode("ParamError"))
                }
                return
            }
            if (!file.exists()) {
                if (callback != null) {
                    callback.onError(message, ErrorCode("FileNotFound"))
                }
                return
            }
        }
        // Description files get the same null and existence checks, only when some were given.
        if (desFiles != null && !desFiles.isEmpty()) {
            for (file in desFiles) {
                if (file == null) {
                    if (callback != null) {
                        callback.onError(message, ErrorCode("ParamError"))
                    }
                    return
                }
                if (!file.exists()) {
                    if (callback != null) {
                        callback.onError(
                            message,
                            ErrorCode("FileNotFound")
                        )
                    }
                    return
                }
            }
        }
        // All file checks run before the access-key check, so file problems are reported even when
        // no key is present.
        if (!checkAccessKey(message, callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "sendPicText")
        KIMDependencies.getMsgRepository()
            .sendPicText(message, picFiles, desFiles, MediaSendCallbackAdapter(callback))
    }

    /**
     * 消息快捷回复
     * @param chatId  会话id
     * @param messageId 消息id
     * @param body    请求body
     * @param callback callback
     */
    fun messageQuickReply(
        chatId: String?,
        messageId: String?,
        body: KIMCoreQuickReplyRequest.Body?,
        callback: IResultCallback<KIMCoreQuickReplyRequest.Result>?
    ) {
        // chatId, messageId and body are all required.
        if (chatId.isNullOrEmpty() || messageId.isNullOrEmpty() || body == null) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "messageQuickReply Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .messageQuickReply(chatId!!, messageId!!, body, MessageQuickReplyCallback(callback))
    }

    /**
     * 获取消息的快捷回复列表
     * @param chatId  会话id
     * @param messageId 消息id
     * @param body    请求body
     * @param callback callback
     */
    fun getMessageQuickReplies(
        chatId: String?,
        messageId: String?,
        body: KIMCoreQuickReplyRequest.PageBody?,
        callback: IResultCallback<KIMCoreQuickReplyRequest.PageResult>?
    ) {
        // Same required arguments as messageQuickReply, here with a paging body.
        if (chatId.isNullOrEmpty() || messageId.isNullOrEmpty() || body == null) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getMessageQuickReplies Thread:${Thread.currentThread()}")
        KIMDependencies.getMsgRepository()
            .getMessageQuickReplies(chatId!!, messageId!!, body, GetMessageQuickRepliesCallback(callback))
    }

    /**
     * 获取box列表
     */
    fun getBoxList(callback: IResultCallback<List<KIMCoreBox>>?) {
        // No arguments to check; only the access key gates the box list request.
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getBoxList begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().getBoxList(GetBoxListCallback(callback))
    }

    /**
     * Passes the box-type-to-chats map through as it is.
     */
    class ChatListByBoxTypeCallback(
        private val callback: IResultCallback<Map<Int, List<KIMCoreChat>>>?
    ) : ResultCallback<Map<Int, List<KIMCoreChat>>> {
        override fun onSuccess(t: Map<Int, List<KIMCoreChat>>) {
            WLog.infoFiltered("KIMCoreClient", "getChatListByBoxType onSuccess Thread:${Thread.currentThread()}")
            callback?.onSuccess(t)
        }

        override fun onError(errorCode: CommonError) {
            WLog.infoFiltered("KIMCoreClient", "getChatListByBoxType onError:$errorCode")
            if (null != callback) {
                val pair = ErrorCode.create(errorCode)
                callback.onError(pair)
            }
        }
    }

    /**
     * 按box类型获取会话列表
     * @param boxTypes 需要获取的box类型列表
     */
    fun getChatListByBoxType(
        boxTypes: List<Int>?,
        callback: IResultCallback<Map<Int, List<KIMCoreChat>>>?
    ) {
        // Only a null list is rejected; an empty list reaches the repository.
        if (boxTypes == null) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatListByBoxType begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().getChatListByBoxType(boxTypes, ChatListByBoxTypeCallback(callback))
    }

    /**
     * 删除会话
     * @param chatId String 会话id
     */
    fun deleteChat(chatId: String?, callback: IOperationCallback?) {
        if (TextUtils.isEmpty(chatId)) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
            return
        }
        // No access-key check runs here. The result is posted through notifyOperationSuccess or
        // notifyOperationError, so it arrives on the callback executor.
        KIMDependencies.getMsgRepository().deleteChat(chatId, object : IOperationCallback {
            override fun onSuccess() {
                if (callback != null) {
                    notifyOperationSuccess(callback)
                }
            }

            override fun onError(errorCode: ErrorCode) {
                if (callback != null) {
                    notifyOperationError(callback, errorCode)
                }
            }
        })
    }

    /**
     * 批量获取会话列表
     * @param types 需要获取的会话类型列表
     */
    fun getChatListByType(types: List<Int>?, callback: IResultCallback<List<KIMCoreChat>>?) {
        // Only null is rejected; an empty type list goes on to the repository.
        if (types == null) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatListByType begin Thread:${Thread.currentThread()}")
        // Uses the repository's getChatList form that takes a type list, with count 0 and
        // timestamp 0L.
        KIMDependencies.getChatRepository().getChatList(0, 0L, types, ChatListCallback(callback))
    }

    /**
     * 获取会话列表
     */
    fun getChatList(callback: IResultCallback<List<KIMCoreChat>>?) {
        // Calls the same repository method as getChatList with count and timestamp, with count 0,
        // timestamp 0L and true as the fixed third argument.
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatList begin Thread:${Thread.currentThread()}")
        KIMDependencies.getChatRepository().getChatList(0, 0L, true, ChatListCallback(callback))
    }

    /**
     * 获取所有会话
     */
    fun getChatListAll(callback: IResultCallback<List<KIMCoreChat>>?) {
        if (!checkAccessKey(callback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "getChatListAll begin Thread:${Thread.currentThread()}")
        // Differs from getChatList(callback) only in passing false as the third argument.
        KIMDependencies.getChatRepository().getChatList(0, 0L, false, ChatListCallback(callback))
    }

    /**
     * Updates one device-level push switch, sending the setting's cfgKey and operateStatusValue
     * for deviceId.
     */
    fun updateDeviceLevelPushSetting(
        setting: KIMCorePushSetting.KIMCoreUserDeviceLevelSetting?,
        deviceId: String,
        callback: IResultCallback<Boolean>?
    ) {
        // Written as if / else-if instead of early returns: a null setting reports ParamError,
        // otherwise the request is sent only when the access key is present.
        if (setting == null) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
        } else if (checkAccessKey(callback)) {
            WLog.infoFiltered("KIMCoreClient", "updatePushSetting deviceLevel Thread:${Thread.currentThread()}")
            KIMDependencies.getChatRepository()
                .updateDeviceLevelPushSetting(deviceId, setting.cfgKey, setting.operateStatusValue, DeviceLevelPushSettingCallback(callback))
        }
    }

    /**
     * 用户级消息设置更新接口
     */
    fun updateUserLevelPushSetting(
        setting: KIMCorePushSetting.KIMCoreUserLevelSetting?,
        callback: IResultCallback<Boolean>?
    ) {
        // Same shape as updateDeviceLevelPushSetting without a device id.
        if (setting == null) {
            if (callback != null) {
                callback.onError(ErrorCode("ParamError"))
            }
        } else if (checkAccessKey(callback)) {
            WLog.infoFiltered("KIMCoreClient", "updatePushSetting userLevel Thread:${Thread.currentThread()}")
            KIMDependencies.getChatRepository()
                .updateUserLevelPushSetting(setting.cfgKey, setting.operateStatusValue, UserLevelPushSettingCallback(callback))
        }
    }

    /**
     * Deletes by numeric id with no access-key check; both outcomes are posted on the callback
     * executor.
     */
    fun deleteMessage(messageId: Long, callback: IOperationCallback?) {
        KIMDependencies.getMsgRepository().deleteMessage(messageId, object : IOperationCallback {
            override fun onError(errorCode: ErrorCode) {
                // No null test is needed here because notifyOperationError returns early on a null
                // callback.
                notifyOperationError(callback, errorCode)
            }

            override fun onSuccess() {
                if (callback != null) {
                    notifyOperationSuccess(callback)
                }
            }
        })
    }

    /**
     * Results are passed through BooleanResultCallback, so the repository's Boolean reaches the
     * caller as it is.
     */
    fun checkMessageExists(messageId: Long, callback: IResultCallback<Boolean>?) {
        if (!checkAccessKey(callback)) {
            return
        }
        KIMDependencies.getMsgRepository().checkMessageExists(messageId, BooleanResultCallback(callback))
    }

    /**
     * Resends a message identified by its local id through the media send adapter, so progress
     * events are forwarded too.
     */
    fun resendMessage(localId: Long, callback: ISendMediaMessageCallback?) {
        if (localId <= 0L) {
            if (callback != null) {
                callback.onError(null, ErrorCode("ParamError"))
            }
            return
        }
        // No message object exists yet, so null is passed and an AK_Lost error arrives with a null
        // message.
        if (!checkAccessKey(null, callback)) {
            return
        }
        KIMDependencies.getMsgRepository().resendMessage(localId, MediaSendCallbackAdapter(callback))
    }

    /**
     * Forwards messages one by one to each target chat; the checks and the posting of results
     * match forwardMergeMessage.
     */
    fun forwardOneByOneMessage(
        param: KIMCoreMessage.KIMCoreForwardParam?,
        resultCallback: IResultCallback<KIMCoreMergeForwardMessage.ForwardResult>?
    ) {
        // Uses isNullOrEmpty on msgIds where forwardMergeMessage spells out the null and empty
        // tests; the accepted inputs are the same.
        if (param == null || param.chatId.isNullOrEmpty()
            || param.msgIds.isNullOrEmpty() || param.toChatIds.isEmpty()
        ) {
            if (resultCallback != null) {
                resultCallback.onError(ErrorCode("ParamError"))
            }
            return
        }
        if (!checkAccessKey(resultCallback)) {
            return
        }
        WLog.infoFiltered("KIMCoreClient", "forwardOneByOneMessage")
        // Only the repository call differs from forwardMergeMessage; the result is still converted
        // to KIMCoreMergeForwardMessage.ForwardResult.
        KIMDependencies.getMsgRepository().forwardOneByOne(
            param.chatId,
            param.msgIds,
            param.toChatIds,
            object : ResultCallback<BatchForwardResult> {
                override fun onSuccess(t: BatchForwardResult) {
                    WLog.infoFiltered("KIMCoreClient", "forwardOneByOneMessage onSuccess")
                    if (resultCallback != null) {
                        notifyResultSuccess(resultCallback, KIMCoreMergeForwardMessage.ForwardResult(t))
                    }
                }

                override fun onError(errorCode: CommonError) {
                    WLog.infoFiltered("KIMCoreClient", "forwardOneByOneMessage onError:$errorCode")
                    if (resultCallback != null) {
                        notifyResultError(resultCallback, ErrorCode.create(errorCode))
                    }
                }
            })
    }

    /**
     * Sends a message that is not media; null gives ParamError with a null message.
     */
    fun sendMessage(message: KIMCoreMessage?, callback: ISendMessageCallback?) {
        if (message == null) {
            if (callback != null) {
                callback.onError(null, ErrorCode("ParamError"))
            }
            return
        }

        if (!checkAccessKey(message, callback)) {
            return
        }
        // Success and failure pass through SendMessageCallbackAdapter; a failure then reports a
        // null message.
        KIMDependencies.getMsgRepository().sendMessage(message, SendMessageCallbackAdapter(callback))
    }

    /**
     * Posts onSuccess to the callback executor, so callers get the result on that executor's
     * thread rather than the one that finished the work; null callbacks are dropped before
     * anything is queued.
     */
    fun notifyOperationSuccess(callback: IOperationCallback?) {
        callback ?: return
        KIMThreadManager.getInstance().getCallbackExecutor().execute {
            callback.onSuccess()
        }
    }

    /**
     * Error counterpart of notifyOperationSuccess, posting on the same executor.
     */
    fun notifyOperationError(callback: IOperationCallback?, error: ErrorCode) {
        callback ?: return

        KIMThreadManager.getInstance().getCallbackExecutor()
            .execute { callback.onError(error) }

    }

    /**
     * Posts a result error to the callback executor; used by the forward methods.
     */
    fun <T> notifyResultError(callback: IResultCallback<T>?, error: ErrorCode) {
        callback ?: return
        KIMThreadManager.getInstance().getCallbackExecutor()
            .execute { callback.onError(error) }

    }

    /**
     * Posts a result value to the callback executor; the value is captured when this is called,
     * not when the task runs.
     */
    fun <T> notifyResultSuccess(callback: IResultCallback<T>?, t: T) {
        callback ?: return
        KIMThreadManager.getInstance().getCallbackExecutor()
            .execute { callback.onSuccess(t) }

    }

    /**
     * Returns the shared KIMCoreGlobalConfig instance, so changes made through it are seen by
     * every caller.
     */
    fun getGlobalConfig(): KIMCoreGlobalConfig {
        return KIMCoreGlobalConfig.instance
    }

    /**
     * Cancels an upload by key. An empty key reports ParamError directly on the calling thread,
     * while the other outcomes are posted to the callback executor.
     */
    fun cancelUploadMedia(key: String?, callback: IOperationCallback?) {
        if (key.isNullOrEmpty()) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        // The repository's Boolean decides the result: true reports success and false reports
        // NotFound.
        if (KIMDependencies.getMsgRepository().cancelUploadMedia(key)) {
            notifyOperationSuccess(callback)
        } else {
            notifyOperationError(callback, ErrorCode("NotFound"))
        }
    }

    /**
     * Deletes by local row id with no access-key check, passing the repository's Boolean straight
     * through.
     */
    fun deleteLocalMessage(rowId: Long, callback: IResultCallback<Boolean>?) {
        KIMDependencies.getMsgRepository().deleteLocalMessage(rowId, BooleanResultCallback(callback))
    }

    /**
     * Marks the given messages as read; the ids are not limited in number here, and both arguments
     * are smart-cast to non-null after the check.
     */
    fun updateMsgReadStatus(chatId: String?, messageIds: List<String>?, callback: IResultCallback<Boolean>?) {
        if (chatId.isNullOrEmpty() || messageIds.isNullOrEmpty()) {
            callback?.onError(ErrorCode("ParamError"))
            return
        }
        if (!checkAccessKey(callback)) {
            return
        }
        KIMDependencies.getMsgRepository().updateMsgReadStatus(chatId, messageIds, BooleanResultCallback(callback))
    }

    companion object
}
