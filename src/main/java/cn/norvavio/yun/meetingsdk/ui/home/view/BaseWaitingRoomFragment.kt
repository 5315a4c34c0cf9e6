/*
 * Base waiting room screen shown before entering a meeting. It reads the url, optional session
 * values and optional preloaded meeting info from its arguments. It then either shows that info
 * directly or looks it up by access code over the network. Both local and fetched results go
 * through one LiveData observed in onCreate, so setViewAndData runs on the main thread after the
 * view exists. Subclasses add their own views in initOtherView and may override initData,
 * closePage and lifecycle hooks.
 */
package cn.norvavio.yun.meetingsdk.ui.home.view

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.WaitInitBean
import cn.norvavio.yun.meetingsdk.bean.chat.GetMeetingInfoResult
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment
import cn.norvavio.yun.meetingsdk.data.ProtectedUnPeekLiveData
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.home.phone.iinterface.WaitViewCallback
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap

abstract class BaseWaitingRoomFragment : BaseFragment(), WaitViewCallback {

    companion object {
        const val TAG = "BaseWaitingRoomFragment"
    }

    private var meetingUrl: String? = ""
    private var wpsSid: String? = null
    private var meetingUA: String? = null
    private var accessCode: String? = ""
    private var meetingInfoResult: GetMeetingInfoResult? = null
    private var mRootView: View? = null
    private var btStartMeeting: TextView? = null
    /**
     * Single channel for meeting info from both the preloaded argument and the network. Its
     * observer in onCreate feeds setViewAndData.
     */
    private var getMeetingInfoLiveData: ProtectedUnPeekLiveData<GetMeetingInfoResult>? = ProtectedUnPeekLiveData()

    private var waitViewDelegate: WaitViewDelegate? = null

    fun getRootView(): View? {
        return mRootView
    }

    abstract fun initOtherView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            arguments?.let {
                meetingUrl = it.getString("url")
                wpsSid = it.getString("sid")
                meetingUA = it.getString("ua")
                accessCode = it.getString("access_code")
                val detail = it.getSerializable("meeting_info")
                if (detail != null) {
                    // A value of the wrong type becomes null here instead of throwing, which
                    // leaves initData on the url path.
                    meetingInfoResult = detail as? GetMeetingInfoResult
                }
            }
            // The fragment is the lifecycle owner, so posted values reach setViewAndData only
            // while the fragment is started.
            getMeetingInfoLiveData?.observe(this) {
                it?.let { info ->
                    setViewAndData(meetingInfo = info)
                }
            }
        } catch (e: Exception) {
            e.localizedMessage
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.meetingsdk_from_waiting_room_outer, container, false)
        // The delegate is built from the newly inflated root before subclasses run initOtherView,
        // which may read getRootView.
        waitViewDelegate = WaitViewDelegate(mRootView, this)
        waitViewDelegate?.initViews()
        btStartMeeting = mRootView?.findViewById(R.id.meetingsdk_outer_start_meeting)
        btStartMeeting?.setOnClickListener { clickStartMeeting() }
        initOtherView()
        // initData runs last so that subclass views already exist. Its postValue is delivered
        // later on the main thread.
        initData()
        return mRootView
    }

    open fun initData() {
        // Preloaded info takes priority: its access_code replaces the argument value and no
        // request is made.
        meetingInfoResult?.also {
            accessCode = it.access_code
            getMeetingInfoLiveData?.postValue(it)
        } ?: kotlin.run {
            WaitInitBean.createWaitInitBean(meetingUrl)?.let {
                // A non-empty linkId parsed from the url overrides the access_code argument. For
                // example, an empty linkId with access_code "123" fetches with "123". A null parse
                // result or a null code skips the fetch.
                accessCode = if (TextUtils.isEmpty(it.linkId)) accessCode else it.linkId
                accessCode?.let { code ->
                    getMeetingInfo(code)
                }
            }
        }
    }

    fun getMeetingInfo(accessCode: String) {
        ApiServer.getInstance().getMeetingInfo(
            accessCode,
            true,
            object : HttpCallback<GetMeetingInfoResult>() {
                // Failures are only logged, so the view keeps whatever it showed before.
                override fun onFailed(what: Int, errorCode: Int, errorMsg: String?) {
                    LogUtil.e(TAG, "getMeetingDataBase: $errorMsg")
                }

                override fun onSucceed(what: Int, result: GetMeetingInfoResult?) {
                    LogUtil.i(TAG, "getMeetingDataBase: success")
                    result?.let {
                        // When the server returns no booking, one is built from the creator's
                        // name, start_time and this access code, so the view has booking fields to
                        // show.
                        if (it.booking == null) {
                            LogUtil.i(TAG, "meetingInfo booking is null:")
                            it.booking = GetMeetingInfoResult.Booking().apply {
                                access_code = accessCode
                                meeting_theme =
                                    "${it.creator?.getName()}的会议"
                                meeting_start_at = it.start_time
                                meeting_end_at = -1
                                isWholeDay = false
                            }
                            LogUtil.i(TAG, "meetingInfo booking new : ${it.booking.toString()}")
                        }
                        getMeetingInfoLiveData?.postValue(it)
                    }
                }
            },
            this
        )
    }

    fun setViewAndData(meetingInfo: GetMeetingInfoResult) {
        waitViewDelegate?.setViewAndData(meetingInfo, false)
    }

    override fun pageAlive(): Boolean = isAdded

    override fun clickStartMeeting() {
        if (isFastClick()) return
        LogUtil.d(TAG, "clickStartMeeting()")
        // TextUtils.isEmpty treats null and empty alike, so a missing code or url stops entry and
        // shows a toast.
        if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(meetingUrl)) {
            ToastUtil.showCenterToast("入会码有误，无法入会！")
            LogUtil.d(TAG, "accessCode or meetingUrl is null")
        } else {
            // If no host callback is registered on MeetingSDKApp, the click does nothing further.
            MeetingSDKApp.getInstance().fragmentCallback?.let { callback ->
                callback.enterMeetingByCode(
                    accessCode,
                    meetingUrl,
                    WebMeetingWrap.getSwitchConfig(callback.hostActivity)
                )
            }
        }
    }

    override fun closePage(reason: String, isClosePhoneView: Boolean) {
        LogUtil.d(TAG, "reason $reason, isClosePhoneView $isClosePhoneView")
        // isClosePhoneView is only logged. javaClass.name gives the runtime subclass name, not the
        // base class name.
        closeSelf(javaClass.name)
    }

}
