/*
 * Declares the callback through which a meeting-join flow reports its outcome: success, failure
 * with a nullable reason string, or a block with a nullable reason string. The companion holds
 * fixed string constants used as reason values. enterWaitRoom has a default body, so implementers
 * only need to provide the other three methods.
 */
package cn.norvavio.yun.meetingsdk.util.meeting

interface MeetingEnterResultCB {
    fun enterSuccess()

    /**
     * The reason may be null, so implementations must handle a missing reason.
     */
    fun enterFail(reason: String?)

    companion object {
        //这个代表是因为会中号错误，在加入会议时直接判断出来的会议号为空
        val REASON_FAIL_MEETINGID_NULL: String = "meetingId_Is_Null"

        //这个代表作为加入会议接口回来后，对服务器返回的信息做正确性判断失败后的结果
        val REASON_FAIL_RESPONSE_NULL: String = "response_null"

        //这个代表上面加起来调用了快返的错误
        val REASON_FAIL_BOTTOM: String = "bottom"

        //这个表示在快速入会 发送消息时，因为观看者不允许发言，然后拦截掉发送消息，禁止直接入会（比如主持人处于等人来开启会议）
        val REASON_BLOCK_NEED_APPLY_RIGHT: String = "need_apply_right"

        //这个表示 在快速入会之后，回调告知需要先进入等待室，此时，即便音视频不可用，先入会，然后再显示等待title，申请音视频等
        val REASON_BLOCK_NEED_ENTER_WAIT_ROOM: String = "need_enter_wait_room"

        //这个表示 快速入会 作为主持人入会，此时会议状态处于结束状态，sdk需要进行拦截操作,等待websocket会议开始后，在入会，此时的会议状态回调也会变化
        val REASON_BLOCK_MEETING_NO_START: String = "meeting_no_start"

        //这个表示 快速入会 作为成员入会，此时视频被拒绝，但是也没有先申请视频，此时需要进行拦截处理，先弹窗提示，再进行申请视频（后续还需要入会）
        val REASON_BLOCK_MEETING_JOIN_OPEN_CAMERA_REFUSE: String =
            "meeting_join_open_camera_refuse"

        //这个表示需要从外部进入等待室
        val REASON_BLOCK_NEED_ENTER_WAIT_ROOM_OUTER: String =
            "reason_block_need_enter_wait_room_outer"
    }

    /**
     * 阻塞原因分类
     * @param reason
     */
    fun enterBlock(reason: String?)

    /**
     * The default ignores both arguments and always returns false; applyType may be null.
     */
    fun enterWaitRoom(isSendApply: Boolean, applyType: Int?): Boolean {
        return false
    }
}
