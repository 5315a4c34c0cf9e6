/*
 * Runs the flow for joining a meeting: it checks the meeting id, skips the join if the user is
 * already inside, asks ApiServer for entry authorization, and then sends the result to an error
 * dialog, an apply-to-join step, the waiting room, a not-started notice or the meeting screen.
 * IFragmentCallback supplies the host activity and shows each target screen, while
 * MeetingEnterResultCB receives success, block and fail reports. The authorization response fills
 * fields (access code, resolved URL, apply id) that the later wait-room and meeting steps read, so
 * the public enterMeeting must run first. A camera preference taken from the URL or from saved
 * settings decides whether a camera confirm dialog comes before entry.
 */
package cn.norvavio.yun.meetingsdk.util.meeting

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meetingbase.MeetingConst
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.SharedPrefsUtils
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.meeting.MeetingSimpleInfoBean
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment
import cn.norvavio.yun.meetingsdk.util.DialogUtil
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Both callbacks are optional and every use of them is null-safe, so with null callbacks the flow
 * runs but its results reach no one and no screen is shown.
 */
class MeetingEnterUtil constructor(fcb: IFragmentCallback?, cb: MeetingEnterResultCB?) {

    companion object{
        const val TAG = "MeetingEnterUtil"
    }

    private var mCb:MeetingEnterResultCB? = null
    private var mFcb:IFragmentCallback? = null
    /**
     * Holds the URL that handler resolves on each successful authorization; it stays empty until
     * then and is passed to the waiting-room screen.
     */
    private var mMeetingUrl:String?=null
    /**
     * Copied from the authorization response; the outer waiting room and the waiting-room bundle
     * both read it.
     */
    private var mAccessCode:String?=null

    //是否通过外部链接加入会议，
    private var isOutEnterMeeting
            :Boolean? = false

    /**
     * Only one tip dialog is kept: showErrorDialog and showRightApplyDialog each dismiss the
     * previous one before building a new one.
     */
    private var mTipDialogFragment: TipsDialogFragment? =null
    /**
     * Holds the camera confirm dialog; any earlier instance is dismissed before a new one replaces
     * it.
     */
    private var mAlertStopShareDialog: Dialog? = null

    /**
     * Saved when the request is sent and read later inside the success runnable, so a newer
     * enterMeeting call replaces the value an earlier pending join would use.
     */
    private var mEnterApplyId:String?=null

    init {
        mCb = cb
        mFcb = fcb
        mMeetingUrl = ""
        mAccessCode = ""
        isOutEnterMeeting = false
    }

    /**
     * The outer-link flag is set before any check, so it changes even when the call returns early.
     * An empty id fails at once, without a request. An id already in a meeting returns silently
     * and fires no callback.
     */
    fun enterMeeting(meetingId: String?, meetingUrl: String? = "", enterApplyId: String? = "" , params: Map<String, String>? = null, isOutJoinMeeting : Boolean? = false) {
        Log.d(
            TAG,
            "enterMeeting() called with: meetingId = $meetingId, enterApplyId = $enterApplyId , params = $params , isOutJoinMeeting = $isOutJoinMeeting"
        )
        isOutEnterMeeting = isOutJoinMeeting

        if (TextUtils.isEmpty(meetingId)) {//null 혹은 비어있음
            mCb?.enterFail(MeetingEnterResultCB.REASON_FAIL_MEETINGID_NULL)//시작 불가 - meetingId가 null
            return
        }

        if (isInMeeting(meetingUrl, meetingId)) {
            LogUtil.d(TAG, "enterMeeting() is in meeting")//이미 회의 중
            return
        }

        mEnterApplyId = enterApplyId

        // The request is asynchronous, so every result after this point arrives through the
        // overridden callbacks below.
        ApiServer.getInstance().getEnterAuth(meetingId , enterApplyId , object : HttpCallback<MeetingSimpleInfoBean>(){
            override fun onFailed(what: Int, errorCode: Int, errorMsg: String?) {
                super.onFailed(what, errorCode, errorMsg)
                LogUtil.d(TAG,"enterMeeting onFailed errorCode is $errorCode errorMsg is $errorMsg")
                // Only the fixed error codes in showErrorDialog take the dialog path; every other
                // code shows the server message as a toast. enterFail is reported in both cases.
                if(showErrorDialog(errorCode)){//알림대화상자 로드 성공
                    LogUtil.d(TAG,"showErrorDialog consumed errorCode is $errorCode errorMsg is $errorMsg")
                }else{//알림대화상자 로드 실패
                    ToastUtil.showCenterToast(errorMsg?:"")//메시지 Toast 보내기
                }
                mCb?.enterFail(errorMsg)//시작 불가 - 요청 실패
            }

            override fun onSucceed(what: Int, response: MeetingSimpleInfoBean?) {
                super.onSucceed(what, response)
                LogUtil.i(TAG,"enterMeeting onSuccess response is ${response?.toString()}")
                // A success with no body counts as a failure, because handler needs the access
                // code and the flags.
                if(response == null){
                    mCb?.enterFail(MeetingEnterResultCB.REASON_FAIL_RESPONSE_NULL)
                    return
                }
                handler(response, meetingUrl, params)
            }
        }, TAG)
    }

    /**
     * Converts each value to a string, so {"camera":1} becomes {"camera":"1"}. A null map becomes
     * an empty map, which addUrlParams treats the same as null. The outer-link flag always keeps
     * its default of false.
     */
    fun enterMeetingParamsInt(meetingId: String?, meetingUrl: String? = "", enterApplyId: String? = "", params: Map<String, Int>? = null) {
        val tmpParams = HashMap<String, String>()
        params?.forEach {
            tmpParams[it.key] = it.value.toString()
        }
        this.enterMeeting(meetingId, meetingUrl, enterApplyId, tmpParams)
    }

    /**
     * A caller's non-empty URL wins over the response's meeting_url. need_apply is checked first,
     * so it takes priority over the waiting room. For example, need_apply=false,
     * need_to_wait_room=false and is_started=true leads to the meeting screen.
     */
    private fun handler(response: MeetingSimpleInfoBean, meetingUrl: String?, params: Map<String, String>?){
        mAccessCode = response.access_code
        mMeetingUrl = if (TextUtils.isEmpty(meetingUrl)) { //전달된 회의 URL이 비어 있을 경우
            response.meeting_url?:""//response에 Url return
        } else {
            meetingUrl
        }
        if(TextUtils.isEmpty(mMeetingUrl)){//회의URL이 null일 경우
            LogUtil.d(TAG, "mMeetingUrl is null ， not handle")//처리하지 않음
            mCb?.enterFail(MeetingEnterResultCB.REASON_FAIL_MEETINGID_NULL)//시작 불가 - 회의 URL이 null
            return
        }
        LogUtil.d(TAG, "handler meetingUrl is $mMeetingUrl")

        if(response.need_apply){//입장 신청 필요
            LogUtil.d(TAG,"handler | need_apply is true")
            handlerNeedApply(response)
            // The block is reported right after the apply flow starts, so the callback hears about
            // it before the user answers any apply dialog.
            mCb?.enterBlock(MeetingEnterResultCB.REASON_BLOCK_NEED_APPLY_RIGHT)//시작 불가 - 입장 신청 필요
        }else{
            if(response.need_to_wait_room){
                LogUtil.d(TAG,"handler | need_to_wait_room is true")

                enterWaitRoom(false)
                mCb?.enterBlock(MeetingEnterResultCB.REASON_BLOCK_NEED_ENTER_WAIT_ROOM)//시작 불가 - 회의방에만 들어가기 가능
            }else if(!response.need_to_wait_room && response.is_started){
                LogUtil.d(TAG,"handler | need_to_wait_room is false && is_started is true")
                enterMeeting(mMeetingUrl, params, response)
            }else if(!response.need_to_wait_room && !response.is_started){
                LogUtil.d(TAG,"handler | need_to_wait_room is false && is_started is false")
                ToastUtil.showCenterToast(mFcb?.getHostActivity()?.getString(R.string.meetingsdk_meeting_meeting_not_start))
                mCb?.enterBlock(MeetingEnterResultCB.REASON_BLOCK_MEETING_NO_START)//시작 불가 - 회의가 아직 시작되지 않음
            }else{
                LogUtil.d(TAG,"handler | bottom")
                mCb?.enterFail(MeetingEnterResultCB.REASON_FAIL_BOTTOM)//시작 불가 - 내부 오류
            }
        }
    }

    /**
     * Keys not yet in the URL are appended with their raw values. A key that is already present is
     * left alone, except camera when forcing is on. Example: "m?a=1" with {camera:"1"} gives
     * "m?a=1&camera=1"; "m?camera=0" with forcing gives "m?camera=1".
     */
    private fun addUrlParams(url: String?, params: Map<String, String>?, isForceOpenCamera: Boolean): String? {
        if (params.isNullOrEmpty()) {
            return url
        }
        var url: String = url ?: ""
        params.keys.forEach {
            if (!hasUrlParam(url, it)) { //link에 params.key가 없을 경우
                url = if (url.contains("?")) {// link에 "?"가 있을경우
                    url + "&" + it + "=" +  params[it]
                } else  {//link에 "?"가 없을경우
                    url + "?" + it + "=" + params[it] // "?"를 붙임
                }
            } else if (it == "camera" && isForceOpenCamera) {//카메라(camera) 키값 존재할 경우
                if(url.contains("camera=0")) {//link camera 매개변수가 0인 경우
                    url = url.replace("camera=0", "camera=1")//link camera 매개변수를 1로 바꾸기
                }else if(url.contains("camera=1")) {//link camera 매개변수가 이미 1이므로 변경하지 않음
                }else{
                    url = if (url.contains("?")) {// link에 "?"가 있을경우
                        url + "&" + it + "=" +  params[it]
                    } else  {//link에 "?"가 없을경우
                        url + "?" + it + "=" + params[it] // "?"를 붙임
                    }
                }
            }
        }
        return url
    }

    private fun hasUrlParam(url: String, key: String): Boolean {
        // The key must come right after ? or & and be followed by =, &, # or the end, so
        // "xcamera=1" does not count as camera. Escaping makes regex characters in the key match
        // literally.
        return Regex("[?&]" + Regex.escape(key) + "(=|&|#|$)").containsMatchIn(url)
    }

    /**
     * Used instead of in-app dialogs when the join came from an outer link; the screen address is
     * built from mAccessCode.
     */
    private fun enterOuterWaitRoom() {//외부 통로로 회의실에 들어가기
        LogUtil.d(
            TAG,
            "enterOuterWaitRoom accessCode is ${mAccessCode}meetingUrl =  https://docs.example/office/meeting/${mAccessCode}"
        )
        mFcb?.showFragment(
            22,
            "https://docs.example/office/meeting/${mAccessCode}",
            null
        )
    }

    // url value 체크
    // 기본 카메라 상태는 오프 상태
    // Use previous cache data to carry if you want
    private fun getCurPreCameraStatus(url: String?): Boolean {
        // A camera value in the URL decides the result on its own: "1" gives true and any other
        // value gives false. Only when the URL has no camera key is the saved JSON map consulted,
        // where camera==1 gives true. A parse exception gives false.
        try {
            val tempMap: Map<String, String>? = CommonUtil.getUrlParams(url)
            if (tempMap != null) {
                if (tempMap.containsKey("camera")) {
                    return tempMap["camera"] == "1"
                }
            }
            val tempData = SharedPrefsUtils.getStringPreference(
                mFcb?.getHostActivity(),
                "SWITCH_CONFIG_KEY"
            )
            if (tempData != null) {
                val map: HashMap<String, Int>? = Gson().fromJson(tempData, object: TypeToken<HashMap<String, Int>>(){}.type)
                val result: Int? = map?.get("camera")
                return result == 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d(TAG, "getCurPreCameraStatus | parse data exception")
            return false
        }
        return false
    }

    /**
     * params are copied into a new map first, so the camera entry added below never changes the
     * caller's map. Forcing in addUrlParams follows only alert_open_video. A camera state that
     * came from saved settings is appended only when the URL has no camera key.
     */
    private fun enterMeeting(url: String?, params: Map<String, String>?, response: MeetingSimpleInfoBean?) {

        val preCameraStatus = getCurPreCameraStatus(url)
        val needOpenCamera = response?.alert_open_video ?: false//알림 메시지 대화상자를 띄우기 위해 카메라는 로드되어야 합니다.
        var map = LinkedHashMap<String, String>() //한 Dispatch -> map합치기 넣을려고
        params?.let { //params(Map)가 null이 아님
            map.putAll(params)//map합치기
        }

        LogUtil.d(
            TAG,
            "enterMeeting() called needOpenCamera=$needOpenCamera preCameraOpen=$preCameraStatus"
        )
        //알림 메시지 대화상자를 띄우려면 카메라가 로드되어야 하거나 카메라가 이전에 쭉 로드되었으면
        if (needOpenCamera || preCameraStatus) {
            map["camera"] = "1"
        }

        val tempUrl = addUrlParams(url, map, needOpenCamera)

        LogUtil.d(TAG, "enterMeeting() called meetingUrl is $tempUrl")

        // Success is reported before the meeting screen opens, and that screen is shown only when
        // access_code is non-null.
        val runnable = {
            LogUtil.d(TAG, "runnable.invoke() -> enterSuccess()")
            mCb?.enterSuccess()//시작 가능
            response?.let {
                val enterApplyId = mEnterApplyId
                if (response != null) {
                    response.access_code?.let {
                        // 내부에서 기본적으로 회의 시작
                        mFcb?.actualShowMeetingFragment(
                            it,
                            tempUrl,
                            enterApplyId
                        )
                    }
                }
            }
        }

        // If the camera was already on, the user has accepted video, so the confirm dialog is
        // skipped.
        if (preCameraStatus) {
            runnable.invoke()
            return
        }
        // Without a host activity nothing more happens and no callback fires.
        val activity = mFcb?.getHostActivity()
        if(activity != null) {
            if (needOpenCamera) {
                // Outer-link joins go to the outer waiting room instead of showing a dialog that
                // needs an activity.
                if(isOutEnterMeeting == true){
                    enterOuterWaitRoom()
                    mCb?.enterBlock(MeetingEnterResultCB.REASON_BLOCK_NEED_ENTER_WAIT_ROOM_OUTER)//시작 불가 - 외부 링크 입장 시 대기실로 이동
                }else {
                    if(mAlertStopShareDialog != null) {
                        mAlertStopShareDialog!!.dismiss()
                    }

                    // The fifth argument is null when the camera permission check returns true;
                    // otherwise it is a no-camera notice shown in the dialog.
                    mAlertStopShareDialog =
                        DialogUtil.showRedAlertDialog(
                            activity,
                            "提示",
                            "会议：${response?.title}",
                            "该会议需开启视频，确定进入会议吗？",
                            if (MeetingSDKApp.getInstance().clientCallback?.checkSelfPermission(
                                    Manifest.permission.CAMERA, MeetingConst.REQUEST_RECORD_CAMERA_PERMISSION,
                                    false
                                ) == true
                            ) null else "当前无可用摄像头",
                            object : ClickCallback<Boolean> {
                                override fun result(t: Boolean?, view: View?) {
                                    if (t == true) {
                                        runnable.invoke()// 开视频后，直接进入会议
                                    } else {
                                        // Declining reports both a block and a fail, both with the
                                        // same reason.
                                        mCb?.enterBlock(MeetingEnterResultCB.REASON_BLOCK_MEETING_JOIN_OPEN_CAMERA_REFUSE)
                                        mCb?.enterFail(MeetingEnterResultCB.REASON_BLOCK_MEETING_JOIN_OPEN_CAMERA_REFUSE)
                                    }
                                }
                            })
                }
            } else{
                runnable.invoke()
            }
        }
    }

    /**
     * The result callback gets the first chance; only when it returns false is the default
     * waiting-room screen shown with the access code, the apply flag and the type (null becomes
     * 0). If mCb is null, no screen is shown.
     */
    private fun enterWaitRoom(isSendApply : Boolean = false, applyType: Int? = 0){
        LogUtil.d(TAG, "enterWaitRoom accessCode is ${mAccessCode} isSendApply is $isSendApply")
        val cb = mCb
        if(cb != null && !cb.enterWaitRoom(isSendApply, applyType)){//콜백이 처리하지 않은 경우
            mFcb?.showFragment(2, mMeetingUrl, Bundle().apply {
                this.putString("access_code", mAccessCode)
                this.putBoolean("is_apply_right",isSendApply)
                this.putInt("apply_type",applyType?:0)
            })//대기실 화면 표시
        }
    }

    /**
     * Returns true for any of the listed codes even when no activity is available to show the
     * dialog, so the caller then skips its toast as well.
     */
    private fun showErrorDialog(errCode: Int): Boolean {
        var errMsg: String? = null
        when (errCode) {
            100 -> errMsg = "会议已结束，无法加入。"
            101 -> errMsg = "会议已被主持人锁定，无法加入。"
            105 -> errMsg = "会议已满员，无法加入。"
            203 -> errMsg = "您已被主持人移出会议。"
        }

        if (errMsg != null) {
            val activity = mFcb?.getHostActivity()
            if(activity != null) {
                mTipDialogFragment?.dismiss()
                mTipDialogFragment = TipsDialogFragment.Builder()
                    .setTitle("进入会议")
                    .setContent(errMsg)
                    .setConfirm("我知道了")
                    .setCallback(object : TipsDialogFragment.Callback {
                        override fun onConfirmClick() {}

                        override fun onCancelClick() {}
                    }).build()
                mTipDialogFragment?.show(activity.supportFragmentManager, "MeetingAuthError")
            }

            return true//이 Dispatch는 이미 컨슘되었음을 Broadcast
        }
        return false//이 Dispatch는 아직 컨슘되지 않았음을 Broadcast
    } // 여기서 알림대화상자를 로드하지 못하면, 외부에서 UI Toast 등 작업하도록

    /**
     * A null or empty alert_info applies at once. Non-empty text opens the outer waiting room for
     * outer-link joins, or otherwise a confirm dialog that applies only when the user confirms.
     */
    private fun handlerNeedApply(response: MeetingSimpleInfoBean?) {
        LogUtil.d(TAG, "handlerNeedApply() called")
        val alertInfo : String? = response?.apply_param?.alert_info
        //키값 Null or ""
        if(alertInfo != null){
            if(TextUtils.isEmpty(alertInfo)){// 안내 문구가 비어 있으면 바로 신청
                enterWaitRoom(true, response?.apply_param?.apply_type)
            }else{
                if(isOutEnterMeeting == true){
                    enterOuterWaitRoom()
                }else {
                    showRightApplyDialog(alertInfo, response?.apply_param?.apply_type)
                }
            }
        }else {//키값 Null
            enterWaitRoom(true, response?.apply_param?.apply_type)
        }
    }

    private fun showRightApplyDialog(info: String?, applyType: Int?) {
        LogUtil.d(TAG, "showRightApplyDialog() info : $info  applyType : $applyType")
        val activity = mFcb?.getHostActivity()
        if(activity != null) {
            val btnMsgRight:String? = activity.getString(R.string.meetingbase_public_cancel)
            mTipDialogFragment?.dismiss()
            mTipDialogFragment = TipsDialogFragment.Builder()
                .setTitle("加入会议")
                .setContent(info)
                .setCancel(btnMsgRight)
                .setConfirm("申请入会")
                .setCallback(object : TipsDialogFragment.Callback {
                    override fun onConfirmClick() {
                        enterWaitRoom(true, applyType)
                    }

                    // Cancelling only closes the dialog; no further callback follows the block
                    // already reported by handler.
                    override fun onCancelClick() {}
                }).build()
            mTipDialogFragment?.show(activity.supportFragmentManager, "MeetingRightApply")
        }
    }

    /**
     * With no fragment callback this returns false, so the join goes ahead.
     */
    private fun isInMeeting(meetingUrl: String?, meetingId: String?): Boolean {
        return mFcb?.isInMeetingInner(meetingId, meetingUrl)
                ?:false
    }

}
