/*
 * Mirrors the meeting's shared-document state into the one MeetingFileBus that
 * DataEngine.dataHelper stores. Server replies and push notifications reach the plugin through the
 * two adapters it hands out. Each handler builds a MeetingFileDataMapper whose map() compares
 * server fields with the current MeetingFile and copies them over when anything differs. The
 * result is cast to MeetingFileBus and stored through setMeetingFile only when its isSend flag is
 * set, so unchanged data does not republish. Failed opens go to EventBus as FileOpenFailedNotify
 * instead. Ending a share publishes a separate close.doc bus, and teardown clears the stored value
 * to null.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import cn.norvavio.yun.meeting.common.bean.bus.FileOpenFailedNotify
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingFileDataMapper
import cn.norvavio.yun.meeting.common.bean.server.FileOpenTokenGetResponse
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationFileChanged
import cn.norvavio.yun.meeting.common.bean.server.ResponseMeetingFIle
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meeting.common.util.DecodeHelper
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.util.LogUtil

import org.greenrobot.eventbus.EventBus

/**
 * Keeps DataEngine.dataHelper.getMeetingFile() in step with the shared file, fed by the open-file
 * response, the meeting-info response and the file-changed notification. Each source maps onto the
 * same MeetingFileBus from DataEngine.dataHelper.getMeetingFileBusValue().
 */
class MeetingFilesSharePlugin : DataPluginBase() {

    /**
     * Returns the same adapter instance on every call, so every response handled here goes through
     * the handlers defined in mResponseCallBack below.
     */
    override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
        return mResponseCallBack
    }

    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
        return mNotifyCallBack
    }

    /**
     * Clears the stored file straight to null. Unlike closeFileShare, no close.doc event is
     * published, whether or not a share was active.
     */
    override fun destroyFromMeeting() {
        LogUtil.d("DataEngine-FileShare", "destroyFromMeeting")
        DataEngine.dataHelper.setMeetingFile(null)
    }

    /**
     * Full teardown does the same reset as leaving the meeting: the stored file becomes null and
     * no close event is sent.
     */
    override fun destroy() {
        LogUtil.d("DataEngine-FileShare", "destroy")
        DataEngine.dataHelper.setMeetingFile(null)
    }

    /**
     * Handles three responses: opening a shared file, getting a file-open token, and the
     * meeting-info snapshot. Each one reads and writes the same stored MeetingFileBus.
     */
    private val mResponseCallBack = object : MSResponseCallBackAdapter(null) {

        override fun onOpenShareFile(serverData: ResponseMeetingFIle) {
            LogUtil.d(
                "DataEngine-FileShare",
                "onOpenShareFile | serverData code is ${serverData?.errorCode}"
            )
            if (serverData == null) return
            // Any code other than DEFAULT_CODE counts as a failure. The stored file is left
            // untouched, and listeners learn of the failure only through the EventBus post below.
            if (serverData.errorCode != DEFAULT_CODE) {
                val errorCode = serverData?.errorCode
                val errorMsg = serverData?.errorMsg
                LogUtil.e(
                    "DataEngine-FileShare",
                    "errorCode : $errorCode , errorMsg : $errorMsg"
                )
                // The log lines tag 300 as a missing permission and 301 as a missing file. Every
                // other code falls back to a generic failure message, so a new server code needs
                // its own branch here to get a specific text.
                val errorMessage = when (errorCode) {
                    300 -> {
                        LogUtil.e("DataEngine-FileShare", "onOpenShareFile | no permission")
                        "共享的文件没有打开权限！"
                    }
                    301 -> {
                        LogUtil.e("DataEngine-FileShare", "onOpenShareFile | file no exists")
                        "共享的文件不存在！"
                    }
                    else -> {
                        LogUtil.e("DataEngine-FileShare", "onOpenShareFile | other error")
                        "文件共享失败！"
                    }
                }

                val data = FileOpenFailedNotify().apply {
                    this.errorCode = errorCode ?: DEFAULT_CODE
                    this.errorMessage = errorMessage
                }
                LogUtil.e("DataEngine-FileShare", "send file open failed notify")
                // Posted on the default EventBus, not stored in dataHelper, so only EventBus
                // subscribers see open failures.
                EventBus.getDefault().post(data)
                return
            }
            val data = serverData.data
            if (data != null) {
                // Counts a change when sharing is not yet active or when any of the five file
                // fields differs, and then copies all of them. Example: same fileId but a new
                // fileUrl makes isChanged true, so the whole record is overwritten and the bus is
                // published under open.doc.
                val bus = object : MeetingFileDataMapper<ResponseMeetingFIle.DataDTO>() {
                    override fun map(
                        serverData: ResponseMeetingFIle.DataDTO,
                        busData: MeetingFileBus.MeetingFile
                    ): Boolean {
                        LogUtil.d(
                            "NotifyDataMapper",
                            "onOpenShareFile | cur bus data is $busData"
                        )
                        var isChanged = false
                        if (!busData.isShareIng ||
                            serverData.fileId != busData.fileId ||
                            busData.fileUrl != serverData.fileUrl ||
                            busData.fileName != serverData.fileName ||
                            serverData.fileSize != busData.fileSize ||
                            serverData.fileType != busData.fileType
                        ) {
                            isChanged = true
                            busData.isShareIng = true
                            // fileId and fileSize must be non-null once a change is detected; the
                            // !! turns a null into an exception inside the mapper.
                            busData.fileId = serverData.fileId!!
                            busData.fileUrl = serverData.fileUrl
                            busData.fileName = serverData.fileName
                            busData.fileSize = serverData.fileSize!!
                            busData.fileType = serverData.fileType
                        }
                        return isChanged
                    }
                }.notifyMapper(
                    "open.doc",
                    data,
                    DataEngine.dataHelper.getMeetingFileBusValue()
                ) as MeetingFileBus
                // isSend decides publication, so an open response that repeats the current file
                // leaves observers undisturbed.
                if (bus.isSend) {
                    LogUtil.d(
                        "DataEngine-FileShare",
                        "onOpenShareFile | result data is $bus"
                    )
                    DataEngine.dataHelper.setMeetingFile(bus)
                } else {
                    LogUtil.d("DataEngine-FileShare", "onOpenShareFile | data no change")
                }
            }
        }

        // Mutates the stored bus in place rather than building a new one. It sets the event to
        // file.open.token.get before attaching the derived session id.
        override fun onGetFileOpenToken(serverData: FileOpenTokenGetResponse) {
            val bus = DataEngine.dataHelper.getMeetingFileBusValue()
            if (bus != null) {
                bus.event = "file.open.token.get"
                val cur = bus.data
                if (cur != null) {
                    // The session id comes from DecodeHelper applied to the local user id, the
                    // meeting's access code and the token. Any of these may be null here and is
                    // passed through as is.
                    val userId = DataEngine.dataHelper.getLocalUserId()
                    val meetingInfo =
                        DataEngine.dataHelper.getMeetingInfo()?.data as MeetingInfoBus.MeetingInfo?
                    val accessCode = meetingInfo?.accessCode
                    val wpsToken = serverData?.data?.token
                    val decodeWpsSid = DecodeHelper.decodeWpsSidFromToken(
                        userId,
                        accessCode,
                        wpsToken
                    )
                    // Stored on the shared MeetingFile as speakerWpsSid, next to the fields that
                    // the open.doc mappers fill.
                    cur.speakerWpsSid = decodeWpsSid
                }
                // The session id itself is kept out of the log.
                LogUtil.d(
                    "DataEngine-FileShare",
                    "onGetFileOpenToken | result data is ${if (bus.data?.speakerWpsSid.isNullOrEmpty()) "empty" else "***"}"
                )
                // Republished whenever a bus exists, even when it has no data and no session id
                // was set. Nothing happens only when getMeetingFileBusValue() returns null.
                DataEngine.dataHelper.setMeetingFile(bus)
            }
        }

        override fun onMeetingInfo(serverData: MeetingGetInfoResponse) {
            LogUtil.d("DataEngine-FileShare", "onMeetingInfo() called")
            // A meeting snapshot without a file means no share is running. closeFileShare
            // publishes a close only if the stored file was still marked as sharing.
            val data = serverData?.data?.meeting?.file
            if (data == null) {
                LogUtil.d("DataEngine-FileShare", "onMeetingInfo | server file data is null")
                closeFileShare()
                return
            }
            // Same comparison as the open response, but it reads fileURL and assigns fileId and
            // fileSize without !!. The null rules of the two server types therefore differ.
            val bus = object : MeetingFileDataMapper<MeetingGetInfoResponse.MeetingFile>() {
                override fun map(
                    serverData: MeetingGetInfoResponse.MeetingFile,
                    busData: MeetingFileBus.MeetingFile
                ): Boolean {
                    LogUtil.d(
                        "NotifyDataMapper",
                        "onMeetingInfo | cur bus data is $busData"
                    )
                    var isChanged = false
                    if (!busData.isShareIng ||
                        serverData.fileId != busData.fileId ||
                        busData.fileUrl != serverData.fileURL ||
                        busData.fileName != serverData.fileName ||
                        serverData.fileSize != busData.fileSize ||
                        serverData.fileType != busData.fileType
                    ) {
                        isChanged = true
                        busData.isShareIng = true
                        busData.fileId = serverData.fileId
                        busData.fileUrl = serverData.fileURL
                        busData.fileName = serverData.fileName
                        busData.fileSize = serverData.fileSize
                        busData.fileType = serverData.fileType
                    }
                    return isChanged
                }
            }.notifyMapper(
                "open.doc", data, DataEngine.dataHelper.getMeetingFileBusValue()
            ) as MeetingFileBus
            // A changed snapshot is published as open.doc exactly like an open response.
            if (bus.isSend) {
                LogUtil.d(
                    "DataEngine-FileShare",
                    "onMeetingInfo | result data is $bus"
                )
                DataEngine.dataHelper.setMeetingFile(bus)
            } else {
                // Unchanged but still sharing: the existing bus is republished with event
                // trigger_doc_follow, so observers still get an update on each meeting-info
                // refresh. If sharing is off, nothing is sent.
                val cur = DataEngine.dataHelper.getMeetingFileBusValue()
                if (cur != null) {
                    val data = (cur.data as? MeetingFileBus.MeetingFile)
                    if (data?.isShareIng == true) {
                        LogUtil.d(
                            "DataEngine-FileShare",
                            "onMeetingInfo | data no change"
                        )
                        DataEngine.dataHelper.getMeetingFileBusValue()?.let {
                            it.event = "trigger_doc_follow"
                            DataEngine.dataHelper.setMeetingFile(it)
                        }
                        return
                    }
                }
                LogUtil.d("DataEngine-FileShare", "onMeetingInfo | data no change")
            }
        }
    }

    /**
     * Push notifications for file changes and document permission updates. Both write into the
     * same stored bus as the response handlers.
     */
    private val mNotifyCallBack = object : MSNotifyCallBackAdapter() {

        override fun notifyFileChanged(serverData: NotificationFileChanged) {
            LogUtil.d("DataEngine-FileShare", "notifyFileChanged")
            val data = serverData?.data
            if (data != null) {
                // A fileId of 0 marks the end of a share. Example: a notification with fileId 0L
                // skips mapping and goes to closeFileShare, which publishes close.doc only while
                // isShareIng is true.
                if (data.fileId == 0L) {
                    LogUtil.d("DataEngine-FileShare", "notifyFileChanged | fileId is 0")
                    closeFileShare()
                    return
                }
                // Same change test and copy as the open response, with the same !! requirement on
                // fileId and fileSize.
                val bus = object :
                    MeetingFileDataMapper<NotificationFileChanged.NotificationFileChangeData>() {
                    override fun map(
                        serverData: NotificationFileChanged.NotificationFileChangeData,
                        busData: MeetingFileBus.MeetingFile
                    ): Boolean {
                        LogUtil.d(
                            "NotifyDataMapper",
                            "notifyFileChanged | bus data is $busData"
                        )
                        var isChanged = false
                        if (!busData.isShareIng ||
                            busData.fileId != serverData.fileId ||
                            busData.fileUrl != serverData.fileUrl ||
                            busData.fileName != serverData.fileName ||
                            busData.fileSize != serverData.fileSize ||
                            busData.fileType != serverData.fileType
                        ) {
                            isChanged = true
                            busData.isShareIng = true
                            busData.fileId = serverData.fileId!!
                            busData.fileUrl = serverData.fileUrl
                            busData.fileName = serverData.fileName
                            busData.fileSize = serverData.fileSize!!
                            busData.fileType = serverData.fileType
                        }
                        return isChanged
                    }
                }.notifyMapper(
                    "open.doc",
                    data,
                    DataEngine.dataHelper.getMeetingFileBusValue()
                ) as MeetingFileBus
                if (bus.isSend) {
                    LogUtil.d(
                        "DataEngine-FileShare",
                        "notifyFileChanged | result data is $bus"
                    )
                    DataEngine.dataHelper.setMeetingFile(bus)
                } else {
                    LogUtil.d("DataEngine-FileShare", "notifyFileChanged | data no change")
                }
                if (bus != null) {
                    return
                }
            }
            // Reached when the notification carries no data, which is treated as the share ending.
            closeFileShare()
        }

        override fun notifyDocPermission(serverData: BaseNotificationMessage) {
            LogUtil.d("DataEngine-FileShare", "notifyDocPermission")
            if (serverData != null) {
                val dataMapper = object : MeetingFileDataMapper<BaseNotificationMessage>() {
                    override fun map(
                        serverData: BaseNotificationMessage,
                        busData: MeetingFileBus.MeetingFile
                    ): Boolean {
                        // A permission update is always forwarded.
                        return true
                    }
                }
                // Published under doc.permission.update without checking isSend. The mapper
                // changes no file fields, so the stored file details carry over and only the event
                // changes.
                val bus = dataMapper
                    .notifyMapper(
                        "doc.permission.update",
                        serverData,
                        DataEngine.dataHelper.getMeetingFileBusValue()
                    ) as MeetingFileBus
                LogUtil.d(
                    "DataEngine-FileShare",
                    "notifyDocPermission | result data is $bus"
                )
                DataEngine.dataHelper.setMeetingFile(bus)
            }
        }
    }

    /**
     * Publishes a new MeetingFileBus with a freshly constructed MeetingFile rather than clearing
     * the stored one. Observers therefore receive close.doc instead of null. Nothing is sent
     * unless the current data is a MeetingFile whose isShareIng is true.
     */
    private fun closeFileShare() {
        val cur = DataEngine.dataHelper.getMeetingFileBusValue()
        if (cur != null) {
            val data = (cur.data as? MeetingFileBus.MeetingFile)
            if (data?.isShareIng == true) {
                LogUtil.d("DataEngine-FileShare", "real close file share")
                DataEngine.dataHelper.setMeetingFile(MeetingFileBus().apply {
                    this.event = "close.doc"
                    this.data = MeetingFileBus.MeetingFile()
                })
            }
        }
    }

    companion object {
        /**
         * The success code: any other errorCode in an open response is treated as a failure. It
         * also fills FileOpenFailedNotify.errorCode when the response code is null.
         */
        const val DEFAULT_CODE = 0
    }
}
