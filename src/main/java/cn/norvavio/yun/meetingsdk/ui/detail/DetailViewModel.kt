/*
 * Backs a schedule detail screen. setParams or refresh fill requestData, and getData uses it to
 * choose between the schedule-id request path and the access-code request path through
 * DetailModel. The responses land in detailMeetingData, detailLiveData and membersLiveData, while
 * onBaseData copies the detail into detailViewData and posts it to detailViewLiveData. The quit,
 * cancel, booking, start, invite and edit actions read those values and call ApiServer,
 * MeetingEnterUtil or fragmentCallback, then report through toasts, closeLiveData and
 * mMeetingViewModel's notifyRefreshData. The trans helpers turn the bean's recurrence, reminder
 * and attachment data into display text or file beans.
 */
package cn.norvavio.yun.meetingsdk.ui.detail

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meetingbase.MeetingDetailMemberList
import cn.norvavio.yun.meetingbase.bean.BaseCommonResult
import cn.norvavio.yun.meetingbase.bean.MeetingDetailBean
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.common.iInterface.ResultNotifyCallback
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.MeetingFileUtils
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.AutoMeetingResultBean
import cn.norvavio.yun.meetingsdk.bean.MeetingBookingFileBean
import cn.norvavio.yun.meetingsdk.bean.booking.MeetingExtend
import cn.norvavio.yun.meetingsdk.common.base.multiscreen.MultiScreenViewModel
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.dialog.EnsureDialogFragment
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterResultCB
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterUtil
import com.google.gson.Gson
import lunar.LunarCalendar
import java.util.Calendar
import share.ShareUrlUtil

class DetailViewModel(application: Application) : MultiScreenViewModel<DetailModel>(application) {

    companion object {
        const val TAG = "DetailViewModel"
    }

    /**
     * Receives the raw detail bean from either getData path; isRepeatSchedule reads its current
     * value.
     */
    var detailLiveData = MutableLiveData<MeetingDetailBean>()
    /**
     * Receives the member list; in the schedule-id path it is rebuilt from a plain list with hosts
     * sorted first.
     */
    var membersLiveData = MutableLiveData<MeetingDetailMemberList>()
    /**
     * Needed by cancelSchedule and quitSchedule to show the confirm dialog; while it is null those
     * methods show nothing and send no request.
     */
    var activity: FragmentActivity? = null
    var fragmentManager: FragmentManager? = null
    /**
     * Last detail response, assigned before onBaseData runs so that onBaseData can parse
     * meeting_extend from it. editMeeting serializes it, and transRecurrence writes the recurrence
     * desc back into it.
     */
    var detailMeetingData: MeetingDetailBean? = null
    /**
     * Last member list. editMeeting attaches it to the detail before serializing.
     */
    var meetingDetailMemberList: MeetingDetailMemberList? = null
    /**
     * Parsed from the detail's meeting_extend in onBaseData; stays null if parsing fails or has
     * not happened yet, and then clickInviteBt omits the camera flag.
     */
    var sMeetingExtend: MeetingExtend? = null
    /**
     * Shared view model, used to read the pre-join switch config and to post notifyRefreshData
     * after a successful quit or cancel, or after error code 7 on a detail load.
     */
    var mMeetingViewModel: MeetingViewModel? = null

    init {
        initData()
    }

    private fun initData() {
    }

    /**
     * State shown to the UI: seeded by setParams and refresh, filled by onBaseData, and posted
     * through detailViewLiveData. bookingMeeting reads it directly rather than through the
     * LiveData.
     */
    var detailViewData = DetailViewData()
    /**
     * Ids used only to issue requests in getData, kept apart from detailViewData; onBaseData
     * updates only its accessCode.
     */
    var requestData = DetailViewData()
    var detailViewLiveData = MutableLiveData<DetailViewData>()
    /**
     * Posting true asks the observer to close the screen, after a successful quit or cancel or
     * after the delayed close in handleScheduleDataError.
     */
    var closeLiveData = MutableLiveData<Boolean>()

    /**
     * Only asks for confirmation; the request is sent from onConfirmClick via realCancelSchedule,
     * with modeType passed through unchanged to cancelBookingMeeting.
     */
    fun cancelSchedule(modeType: Int = 0) {
        LogUtil.d(TAG, "cancelSchedule() called with: modeType = $modeType")

        activity?.let { fm ->
            EnsureDialogFragment.Builder()
                    .setContent("确定要删除日程吗?")
                    .setConfirm(R.string.meetingsdk_sure)
                    .setCallback(
                            object : EnsureDialogFragment.Callback {
                                override fun onCancelClick() {
                                }

                                override fun onConfirmClick() {
                                    realCancelSchedule(modeType)
                                }

                            }
                    )
                    .build()
                    .show(fm.supportFragmentManager, "EnsureDialogFragment")
        }
    }

    /**
     * Failure bodies are parsed as a BaseCommonResult JSON string; a null message, or text that is
     * not that JSON, is ignored because the exception is swallowed.
     */
    private fun handleScheduleDataError(errorMsg: String?) {
        errorMsg?.let {
            try {
                val baseCommonResult = Gson().fromJson(errorMsg, BaseCommonResult::class.java)
                baseCommonResult?.let { result ->
                    if (result.error_code == 7) {
                        mMeetingViewModel?.notifyRefreshData?.postValue(true)
                        // The close is posted 500 ms after the refresh request rather than
                        // together with it.
                        ThreadManager.getInstance().runOnUiDelayed(
                                Runnable { closeLiveData.postValue(true) },
                                500
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Maps the detail response onto detailViewData and posts it; a null response changes nothing
     * and posts nothing.
     */
    private fun onBaseData(data: MeetingDetailBean?) {
        data?.let {
            // Ids are overwritten only by non-empty or positive values, so ids given by setParams
            // or refresh survive a response that lacks them.
            if (!TextUtils.isEmpty(it.access_code)) {
                detailViewData.accessCode = it.access_code
                // Also copied into requestData so a later access-code getData uses the code the
                // server returned.
                requestData.accessCode = it.access_code
            }
            if (it.task_id > 0) {
                detailViewData.schedule_id = it.task_id
            }
            it.team?.let { team ->
                if (team.team_id > 0) {
                    detailViewData.group_id = team.team_id
                }
            }
            // A non-null schedule_meeting_info is the only place that sets isHasMeeting to true.
            it.schedule_meeting_info?.let {
                detailViewData.isHasMeeting = true
                detailViewData.isMeetingStart = it.is_started

                detailViewData.meetingUrl = it.meeting_url
                // Sponsor and host are decided by comparing the current user id with the string
                // form of the numeric ids; with an empty user id both flags keep their previous
                // values.
                val wpsId =  MeetingSDKApp.getInstance().wpsUserId
                if (!TextUtils.isEmpty(wpsId)) {
                    detailViewData.isMeetingSponsor = (wpsId == it.sponsor_user_id.toString())
                }
                if (!TextUtils.isEmpty(wpsId)) {
                    detailViewData.isMeetingHost = (wpsId == it.host_user_id.toString())
                }
            }
            // Sharing is enabled only when a non-empty share URL is present.
            it.share_info?.let {
                if (!TextUtils.isEmpty(it.share_url)) {
                    detailViewData.scheduleShareUrl = data.share_info?.share_url
                    detailViewData.isCanShare = true
                }
            }
            // Permission flags are copied unconditionally, so each response fully replaces them.
            detailViewData.canEdit = it.can_edit

            detailViewData.allow_quit = it.allow_quit
            detailViewData.allow_booking_meeting = it.allow_booking_meeting
            detailViewData.allow_start_meeting = it.allow_start_meeting
            detailViewData.allow_delete = it.allow_delete
            detailViewData.allow_invite = it.allow_invite
            detailViewData.allow_enter_meeting = it.allow_enter_meeting


            LogUtil.d(TAG, "viewdata is $detailViewData")

            // Parses from detailMeetingData, which both getData paths assign to this same response
            // just before calling onBaseData; a parse failure leaves sMeetingExtend as it was.
            try {
                val gson = Gson()
                sMeetingExtend =
                        gson.fromJson(detailMeetingData?.meeting_extend, MeetingExtend::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // A schedule counts as repeating when any recurrence object exists, even one with an
            // empty freq, whereas isRepeatSchedule checks freq.
            detailViewData.repeat = (it.recurrence != null)
            // postValue delivers on the main thread later, so detailViewLiveData.value may still
            // be stale right after this call.
            detailViewLiveData.postValue(detailViewData)
        }
    }

    private var microphoneStatus = false
    private var cameraStatus = false
    private var speakerStatus = false
    /**
     * Reads camera, microphone and speaker from the shared pre-switch config, treating a value of
     * 1 as on and a missing key as off; with no config, the previous states are kept.
     */
    private fun getPreViewData() {
        mMeetingViewModel?.preSwitchConfig?.value?.let {
            val result = it as HashMap<String, Int>
            cameraStatus =
                    result["camera"]?.let { i -> i == 1 } ?: false
            microphoneStatus =
                    result["microphone"]?.let { i -> i == 1 }
                            ?: false
            speakerStatus =
                    result["speaker"]?.let { i -> i == 1 } ?: false
        }
    }

    /**
     * Converts the pre-switch config into string values for enterMeeting, for example {camera=1,
     * microphone=0} becomes {camera="1", microphone="0"}; it returns null when there is no config
     * and skips null keys or values.
     */
    private fun getPreParams(): Map<String, String>? {

        var data: HashMap<String, Int>? = null
        mMeetingViewModel?.preSwitchConfig?.let { pre ->
            data = pre.value
        }
        val result = LinkedHashMap<String, String>()
        data?.let {
            for (element in it) {
                val key = element.key
                val value = element.value
                if (key != null) {
                    value?.let {
                        result[key] = value.toString()
                    }
                }
            }
        } ?: return null
        return result

    }


    /**
     * Sends the quit request for the loaded schedule and group ids; if detailViewLiveData has no
     * value yet, nothing is sent.
     */
    private fun realQuitSchedule() {
        detailViewLiveData.value?.let {
            ApiServer.getInstance().quitBookingMeeting2(
                it.schedule_id,
                it.group_id,
                object : HttpCallback<BaseCommonResult<Any>>() {
                    override fun onFailed(
                        what: Int,
                        errorCode: Int,
                        errorMsg: String
                    ) {
                        super.onFailed(
                            what,
                            errorCode,
                            errorMsg
                        )

                        ToastUtil.showCenterToast("退出日程失败")
                    }

                    override fun onSucceed(
                        what: Int,
                        response: BaseCommonResult<Any>?
                    ) {
                        super.onSucceed(
                            what,
                            response
                        )
                        // A null response shows the failure toast here, because handleCommonResult
                        // does nothing on null.
                        if (response == null) {
                            ToastUtil.showCenterToast("退出日程失败")
                        }

                        // Shows the server message or the fallback text, and on success also
                        // refreshes the list and closes the screen.
                        handleCommonResult(
                            response,
                            "退出日程失败",
                            "退出日程成功"
                        )

                    }
                },
                "quitSchedule"
            )
        }
    }

    /**
     * Cancels the loaded schedule, passing whichDayTime with it; like quit, it requires
     * detailViewLiveData to hold a value.
     */
    private fun realCancelSchedule(modeType: Int) {
        detailViewLiveData.value?.let {
            ApiServer.getInstance().cancelBookingMeeting(
                it.schedule_id, it.whichDayTime, modeType,
                object : HttpCallback<BaseCommonResult<Any>>() {
                    override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                        super.onFailed(what, errorCode, errorMsg)
                        ToastUtil.showCenterToast("删除日程失败")
                    }

                    override fun onSucceed(what: Int, response: BaseCommonResult<Any>?) {
                        super.onSucceed(what, response)
                        if (response == null) {
                            ToastUtil.showCenterToast("删除日程失败")
                        }
                        handleCommonResult(
                            response,
                            "删除日程失败",
                            "删除日程成功"
                        )
                    }
                },
                "cancelSchedule"

            )
        }

    }


    /**
     * Maps recurrence frequency codes to unit words and weekday codes to weekday characters for
     * transRecurrence; codes not listed give null, and the text for them is dropped.
     */
    private val recurrenceMap = mapOf<String, String>(
        "DAILY" to "天",
        "WEEKLY" to "周",
        "MONTHLY" to "月",
        "YEARLY" to "年",
        "LUNAR_YEARLY" to "年农历",
        "MO" to "一",
        "TU" to "二",
        "WE" to "三",
        "TH" to "四",
        "FR" to "五",
        "SA" to "六",
        "SU" to "日"
    )

    /**
     * Returns -1 for text that is not an integer, for example "a" gives -1, and callers treat -1
     * as "no number".
     */
    private fun transInt(str: String): Int {
        return try {
            str.toInt()
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * Books a meeting for the schedule using the ids, day and repeat flag in detailViewData. The
     * callback gets true only when the response is non-null and isSuccess; every false case also
     * shows the booking failure toast.
     */
    fun bookingMeeting(callback: ResultNotifyCallback<Boolean>?) {
        ApiServer.getInstance().autoBookingMeeting(
            detailViewData.schedule_id,
            detailViewData.group_id,
            detailViewData.whichDayTime,
            detailViewData.repeat,
            object : HttpCallback<AutoMeetingResultBean>() {
                override fun onFailed(
                    what: Int,
                    errorCode: Int,
                    errorMsg: String
                ) {
                    super.onFailed(what, errorCode, errorMsg)
                    onBookingFail()
                    callback?.result(
                        false,
                        null
                    )
                }

                override fun onSucceed(
                    what: Int,
                    response: AutoMeetingResultBean?
                ) {
                    if (response != null) {
                        if (response.isSuccess) {
                            //预约成功
                            onBookingSuccess()
                            callback?.result(
                                true,
                                null
                            )
                        } else {
                            onBookingFail()
                            callback?.result(
                                false,
                                null
                            )
                        }
                    } else {
                        onBookingFail()
                        callback?.result(
                            false,
                            null
                        )
                    }
                }
            })
    }

    /**
     * A successful booking reloads the detail so the new meeting state is shown.
     */
    private fun onBookingSuccess() {
        getData()
    }

    private fun onBookingFail() {
        ToastUtil.showCenterToast("预约会议失败")
    }

    /**
     * Enters the meeting using the posted access code, meeting URL and pre-join switches; the
     * callback gets true only from enterSuccess, and if nothing is posted yet the callback is
     * never called.
     */
    fun clickStartBt(callback: ResultNotifyCallback<Boolean>?) {
        detailViewLiveData.value?.let { detailViewData ->
            MeetingEnterUtil(
                fragmentCallback,
                object : MeetingEnterResultCB {
                    override fun enterBlock(reason: String?) {
                        callback?.result(
                            false,
                            null
                        )
                        LogUtil.d(
                            TAG,
                            "enterBlock() called with: reason = $reason"
                        )
                    }

                    override fun enterFail(code: String?) {
                        callback?.result(
                            false,
                            null
                        )
                        LogUtil.d(
                            TAG,
                            "enterFail() called with: reason = $code"
                        )
                        ToastUtil.showCenterToast("进入会议失败")
                    }

                    override fun enterSuccess() {
                        callback?.result(
                            true,
                            null
                        )
                        LogUtil.d(TAG, "enterSuccess() called")
                    }

                }).enterMeeting(
                detailViewData.accessCode,
                detailViewData.meetingUrl,
                "",
                getPreParams()
            )
        }
    }

    /**
     * Builds the invite arguments and opens fragment 11 through fragmentCallback; it does nothing
     * until detailViewLiveData has a value.
     */
    fun clickInviteBt() {
        detailViewLiveData.value?.let {
            val bundle = Bundle()
            bundle.putString(
                "extra_access_code",
                it.accessCode
            )
            // extra_open_camera is added only when meeting_extend was parsed, so a receiver may
            // find it missing.
            sMeetingExtend?.let { ext ->
                bundle.putBoolean(
                    "extra_open_camera",
                    ext.needOpenVideo
                )
            }
            bundle.putInt(
                "extra_group_id",
                it.group_id
            )
            // When function 36 is available, the schedule's share URL is converted, otherwise the
            // meeting URL; both pass through ShareUrlUtil.toShareUrl.
            bundle.putSerializable(
                "extra_share_url",
                if (FunctionConfigManager.getInstance()
                        .isFuncAvailable(36)
                ) ShareUrlUtil.toShareUrl(it.scheduleShareUrl) else ShareUrlUtil.toShareUrl(
                    it.meetingUrl
                )
            )
            fragmentCallback?.showFragment(
                11,
                "", bundle
            )
        }
    }

    /**
     * Opens fragment 15 with the detail as JSON; without a loaded detail, the fragment is still
     * opened with an empty bundle.
     */
    fun editMeeting() {
        val mparams = detailMeetingData?.let {
            // This mutates the stored detail bean itself so that the current member list is
            // serialized with it.
            it.membersBeanList = meetingDetailMemberList?.members
            Gson().toJson(it)
        }
        val bundle = Bundle()
        mparams?.let {
            bundle.putString(
                "params_meeting_booking",
                it
            )
        }
        fragmentCallback?.showFragment(
            15,
            "", bundle
        )
    }

    /**
     * Loads the detail and members; a positive schedule_id selects the id-based requests,
     * otherwise the access code is used, and that code may be null.
     */
    fun getData() {

        LogUtil.d(
            TAG,
            "getData() | accessCode = " + requestData.accessCode + "  schedule_id = " + requestData.schedule_id + "  group_id = " + requestData.group_id + "  whichDayTime = " + requestData.whichDayTime
        )

        // Refreshes the cached camera, microphone and speaker states before each load.
        getPreViewData()
        if (requestData.schedule_id > 0) {
            getData(
                requestData.schedule_id,
                requestData.group_id,
                requestData.whichDayTime
            )
        } else {
            getData(requestData.accessCode)
        }
    }

    /**
     * Builds repeat text. For example, freq WEEKLY, interval 2 and by_day "MO,WE" give "每2周周一、周三",
     * while an interval of 0 or less omits the number. An unknown freq or any exception yields "",
     * and a successful run also stores the text in the detail's recurrence desc.
     */
    fun transRecurrence(recurrence: MeetingDetailBean.Recurrence): String {
        var repeatText = ""
        try {
            Log.d(TAG, "transRecurrence() called with: recurrence = ${recurrence}")
            recurrence.let {
                // Returning here skips the desc update, so an unknown freq leaves the stored desc
                // unchanged.
                val txt = recurrenceMap[it.freq]
                if (TextUtils.isEmpty(txt))
                    return ""

                val freq = it.interval
                repeatText = "" + if (freq > 0) {
                    "每" + freq + txt
                } else {
                    "每" + txt
                }

                if (it.freq == "WEEKLY") {
                    // 周
                    it.by_day?.let { byDayStr ->
                        for (item in byDayStr.split(",").withIndex()) {
                            // Weekday codes missing from recurrenceMap are skipped. The separator
                            // depends on the split index, so if the first code is skipped, the
                            // next text starts with "、".
                            val weekdayText = recurrenceMap[item.value]
                            weekdayText?.let {
                                repeatText += when (item.index) {
                                    0 -> {
                                        "周$weekdayText"
                                    }
                                    else -> {
                                        "、周$weekdayText"
                                    }
                                }
                            }
                        }
                    }
                } else if (it.freq == "MONTHLY") {
                    //月
                    if (!TextUtils.isEmpty(it.by_month_day)) {
                        // by_month_day takes precedence over by_day; for example "15" gives
                        // "每月15日".
                        repeatText = repeatText + it.by_month_day + "日"
                    } else if (!TextUtils.isEmpty(it.by_day) && it.by_day.length >= 3) {
                        // by_day is read as one leading digit plus a weekday code; for example
                        // "2MO" gives "第2个" then "周一". A non-digit first character gives -1 and
                        // drops the ordinal.
                        val by_dayNum = transInt(it.by_day.substring(0, 1))
                        if (by_dayNum != -1) {
                            val num = "第" + by_dayNum + "个"
                            repeatText = repeatText + num
                        }
                        val week = recurrenceMap[it.by_day.substring(1)]
                        if (!TextUtils.isEmpty(week))
                            repeatText = "${repeatText}周$week"
                    }
                } else if (it.freq == "YEARLY") {
                    //年

                    if (!TextUtils.isEmpty(it.by_month) && !TextUtils.isEmpty(it.by_month_day))
                        // A yearly rule needs both month and day; if either is empty, only the
                        // frequency text remains.
                        repeatText = "${repeatText}${it.by_month}月${it.by_month_day}日"

                } else if (it.freq == "LUNAR_YEARLY") {
                    if (!TextUtils.isEmpty(it.by_month) && !TextUtils.isEmpty(it.by_month_day)) {
                        // The lunar month and day are converted against the current calendar year,
                        // so the solar date shown changes from year to year.
                        val calendar = Calendar.getInstance()
                        val year = calendar.get(Calendar.YEAR)
                        val solars = LunarCalendar.lunarToSolar(
                            year, transInt(it.by_month!!),
                            transInt(it.by_month_day!!)
                        )
                        // Elements 1 and 2 of the result are used as month and day; a null or
                        // shorter result leaves only the frequency text.
                        if (solars != null && solars.size >= 3)
                            repeatText = "${repeatText}${solars[1]}月${solars[2]}日"
                    }
                }

                detailMeetingData?.recurrence?.desc = repeatText

            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        return repeatText
    }


    /**
     * Joins reminder overrides into one text, for example an on_time entry and then minutes=15
     * give "事件开始时、提前15分钟". A null reminder, null overrides or an empty list give "", and unknown
     * keys and null items are skipped.
     */
    fun transRedminder(redminder: MeetingDetailBean.RemindersBean?): String {
        var repeatText = ""
        redminder?.let {
            it.overrides?.let { oos ->
                if (oos.size == 0)
                    return ""
                for (os in oos) {
                    if (os == null) continue
                    // Each entry of each override adds a phrase in the map's iteration order, with
                    // "、" before every phrase except the first.
                    for (entry in os.entries) {
                        when (entry.key) {
                            "on_time" -> {
                                repeatText += if (!TextUtils.isEmpty(repeatText)) {
                                    "、事件开始时"
                                } else {
                                    "事件开始时"
                                }
                            }
                            "minutes" -> {
                                repeatText += if (!TextUtils.isEmpty(repeatText)) {
                                    "、提前${entry.value}分钟"
                                } else {
                                    "提前${entry.value}分钟"
                                }
                            }
                            "hours" -> {
                                repeatText = if (!TextUtils.isEmpty(repeatText)) {
                                    "$repeatText、提前${entry.value}小时"
                                } else {
                                    "提前${entry.value}小时"
                                }
                            }
                            "days" -> {
                                repeatText = if (!TextUtils.isEmpty(repeatText)) {
                                    "$repeatText、提前${entry.value}天"
                                } else {
                                    "提前${entry.value}天"
                                }
                            }
                            "weeks" -> {
                                repeatText = if (!TextUtils.isEmpty(repeatText)) {
                                    "$repeatText、提前${entry.value}周"
                                } else {
                                    "提前${entry.value}周"
                                }
                            }
                        }
                    }
                }
            }
        }

        return repeatText
    }


    /**
     * Schedule-id path: the detail and the member requests are both started here with no ordering
     * between them, so either LiveData may be posted first.
     */
    private fun getData(
        schedule_id: Int,
        group_id: Int,
        whichDayTime: Long
    ) {
        model?.getDetailData(schedule_id, group_id, whichDayTime, object : HttpCallback<MeetingDetailBean>() {
            override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                super.onFailed(what, errorCode, errorMsg)
                LogUtil.d(
                    TAG,
                    "getDetailData onError() called with:  e = $errorMsg"
                )
                // Only failures of the detail request can close the screen; member failures are
                // just logged.
                handleScheduleDataError(errorMsg)
            }

            override fun onSucceed(what: Int, response: MeetingDetailBean?) {
                super.onSucceed(what, response)
                LogUtil.d(
                    TAG,
                    "getDetailData onSuccess() called with: response = $response"
                )
                // Must be assigned before onBaseData, which reads meeting_extend from
                // detailMeetingData.
                detailMeetingData = response
                detailLiveData.postValue(response)
                onBaseData(response)
            }
        })
        model?.getMeetingAllMembers(schedule_id, group_id, object: HttpCallback<List<MeetingDetailMemberList.MembersBean>>() {
            override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                super.onFailed(what, errorCode, errorMsg)
                LogUtil.d(
                    TAG,
                    "getMeetingMembers onError() called with: e = $errorMsg"
                )
            }

            override fun onSucceed(what: Int, response: List<MeetingDetailMemberList.MembersBean>?) {
                super.onSucceed(what, response)
                LogUtil.d(
                    TAG,
                    "getMeetingMembers onSuccess() called with: response = ${response?.size ?: 0}"
                )
                // 主持人排在前面
                val sortedResponse = response?.sortedWith(Comparator<MeetingDetailMemberList.MembersBean> { k1, k2 ->
                    if (k1.is_host && !k2.is_host) -1
                    else if (!k1.is_host && k2.is_host) 1
                    else 0
                })
                val members = MeetingDetailMemberList()
                members.members = sortedResponse
                // The count is the number of members returned, including hosts, and 0 when the
                // response is null.
                members.active_user_count = if (response != null) response.size else 0

                membersLiveData.postValue(members)
                meetingDetailMemberList = members
            }

        })
    }

    /**
     * Access-code path: same flow as the id path, but the members arrive as a ready
     * MeetingDetailMemberList.
     */
    private fun getData(accessCode: String?) {
        model?.getDetailData(accessCode, object : HttpCallback<MeetingDetailBean>() {
            override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                super.onFailed(what, errorCode, errorMsg)
                LogUtil.d(
                    TAG,
                    "getDetailData onError() called with: errorMsg = $errorMsg"
                )
                handleScheduleDataError(errorMsg)
            }

            override fun onSucceed(what: Int, response: MeetingDetailBean?) {
                super.onSucceed(what, response)
                LogUtil.d(
                    TAG,
                    "getDetailData onSuccess() called with:, response = $response"
                )
                detailMeetingData = response
                detailLiveData.postValue(response)
                onBaseData(response)
            }
        })

        model?.getMeetingMembers(accessCode, object: HttpCallback<MeetingDetailMemberList>() {
            override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                super.onFailed(what, errorCode, errorMsg)
                LogUtil.d(
                    TAG,
                    "getMeetingMembers onError() called with:  e = $errorMsg"
                )
            }

            override fun onSucceed(what: Int, response: MeetingDetailMemberList?) {
                super.onSucceed(what, response)
                LogUtil.d(
                    TAG,
                    "getMeetingMembers onSuccess() called with: , response = $response"
                )
                // Sorts the returned list in place with hosts first; a null list is left as is.
                response?.members?.sortWith(Comparator<MeetingDetailMemberList.MembersBean> { k1, k2 ->
                    if (k1.is_host && !k2.is_host) -1
                    else if (!k1.is_host && k2.is_host) 1
                    else 0
                })

                meetingDetailMemberList = response
                membersLiveData.postValue(response)
            }

        })
    }


    /**
     * Creates the DetailModel that the getData overloads call through model; while model is null,
     * those requests are skipped silently.
     */
    override fun initModel() {
        model = DetailModel(this)
    }


    /**
     * True only when the last delivered detail has a non-empty recurrence freq.
     */
    fun isRepeatSchedule(): Boolean {

        val detail = detailLiveData.value
        val freq = detail?.recurrence?.freq


        return !TextUtils.isEmpty(freq)
    }

    /**
     * Same confirm flow as cancelSchedule; realQuitSchedule runs only on confirm, and only when
     * activity is set.
     */
    fun quitSchedule() {
        LogUtil.d(TAG, "quitSchedule() called with")
        activity?.let { fm ->
            EnsureDialogFragment.Builder()
                    .setContent("确定要退出日程吗?")
                    .setConfirm(R.string.meetingsdk_sure)
                    .setCallback(
                            object : EnsureDialogFragment.Callback {
                                override fun onCancelClick() {
                                }

                                override fun onConfirmClick() {
                                    realQuitSchedule()
                                }

                            }
                    )
                    .build()
                    .show(fm.supportFragmentManager, "EnsureDialogFragment")
        }
    }

    /**
     * Only positive arguments replace the stored ids, in both requestData and detailViewData; null
     * or non-positive ones keep earlier values, and a reload follows either way.
     */
    fun refresh(schedule_id: Int?, group_id: Int?, whichDayTime: Long?) {

        schedule_id?.let {
            if (it > 0) {
                requestData.schedule_id = it
                detailViewData.schedule_id = it
            }
        }

        group_id?.let {
            if (it > 0) {
                requestData.group_id = it
                detailViewData.group_id = it
            }
        }
        whichDayTime?.let {
            if (it > 0) {
                requestData.whichDayTime = it
                detailViewData.whichDayTime = it
            }
        }
        getData()
    }

    /**
     * Stores the ids without loading; getData or refresh must be called afterwards. Unlike
     * refresh, zero or negative values are stored too.
     */
    fun setParams(accessCode: String?, schedule_id: Int, group_id: Int, whichDayTime: Long) {
        requestData.accessCode = accessCode
        requestData.schedule_id = schedule_id
        requestData.group_id = group_id
        requestData.whichDayTime = whichDayTime

        detailViewData.accessCode = accessCode
        detailViewData.schedule_id = schedule_id
        detailViewData.group_id = group_id
        detailViewData.whichDayTime = whichDayTime


    }

    /**
     * Keeps only attachments of type 0 and copies their fields, in input order; an empty input
     * gives an empty list.
     */
    fun transAttachData(attachs: List<MeetingDetailBean.MeetingAttach>): List<MeetingBookingFileBean> {
        val fileList: MutableList<MeetingBookingFileBean> = ArrayList()
        for (attachment in attachs) {
            if (attachment.attachment_type == 0) {
                val bookingFileBean = MeetingBookingFileBean()
                bookingFileBean.attachmentType = attachment.attachment_type
                bookingFileBean.fileName = attachment.file_name
                bookingFileBean.fileSize = attachment.file_size
                bookingFileBean.fileType = attachment.file_type
                bookingFileBean.linkPc = attachment.link_pc
                bookingFileBean.shareSid = attachment.share_sid
                bookingFileBean.wpsFileId = attachment.wps_file_id
                bookingFileBean.wpsGroupId = attachment.wps_group_id
                // The display type comes from the file name, not from file_type.
                bookingFileBean.type =
                    MeetingFileUtils.getFileTypeByName(attachment.file_name)
                fileList.add(bookingFileBean)
            }
        }
        return fileList
    }

    /**
     * Shared result handling for quit and cancel; a null response shows nothing here.
     */
    fun handleCommonResult(
        response: BaseCommonResult<Any>?,
        errorMsg: String,
        successMsg: String,
    ) {
        response?.let {

            // A non-zero error code shows the server's error_msg when present, otherwise the
            // fallback text.
            if (it.error_code != 0) {
                if (TextUtils.isEmpty(it.error_msg)) {
                    ToastUtil.showCenterToast(errorMsg)

                } else {
                    ToastUtil.showCenterToast(it.error_msg)
                }
            } else {
                ToastUtil.showCenterToast(successMsg)

                // Success asks the shared view model to refresh its data, then closes this screen.
                mMeetingViewModel?.notifyRefreshData?.postValue(true)
                closeLiveData.postValue(true)
            }
        }
    }


}
