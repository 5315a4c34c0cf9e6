/*
 * Shows the top bar during share casting: the app name as title, a recording indicator, a
 * stop-sharing button and a rotate icon. Every click first resets the engine's full-screen handler
 * and is then routed by view id. Stop asks for confirmation and then leaves the meeting, while
 * rotate posts land mode to the shared layout view model. onCreate attaches a MeetingTopViewModel
 * and, only when the engine's main view is a Fragment, a PhoneShareLayoutViewModel. That model's
 * portrait and land callbacks show or hide the rotate icon. Visibility changes are posted to the
 * target view so they run on its UI thread.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.childview

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.top.MeetingTopViewModel
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.ITopViewUpdateInterface
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel
import cn.norvavio.yun.meetingsdk.util.DialogUtil
import java.util.Timer

class ShareContentTopFragment : MeetingChildBaseView<IMeetingTopViewCallBack>(), IMeetingTopView,View.OnClickListener,ITopViewUpdateInterface,PhoneShareLayoutViewModel.ViewLayoutSelectedInterface{
    /**
     * These views are looked up in initViews and stay null until it runs; setListener and the
     * update methods tolerate null.
     */
    var vTitleBar: View? = null
    var vTitleContent : View? = null
    var tvOverMeeting : View? = null
    var tvRecording : View? = null
    var tvTitle: TextView? = null
    var ivRotateView : ImageView? = null

    private var meetingTimer: Timer? = null
    /**
     * Stays null when the engine's main view is not a Fragment, and then rotate clicks do nothing.
     */
    private var shareLayoutViewModel:PhoneShareLayoutViewModel? = null

    private var topViewModel: MeetingTopViewModel? = null

    companion object {
        const val TAG = "ShareContentTopFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_share_cast_top
    }

    override fun handleEvent(event: String?, params: MutableMap<String, Any>?) {
        LogUtil.e(TAG, "can not handleEvent")
    }

    override fun initViews(viewRoot: View?) {
        viewRoot?.let { view ->
            vTitleBar = view.findViewById(R.id.v_title_bar)
            vTitleContent = view.findViewById(R.id.v_title_content)
            tvOverMeeting = view.findViewById(R.id.tv_over_meeting)
            tvRecording = view.findViewById(R.id.tv_yun_record)
            tvTitle = view.findViewById(R.id.tv_accesscode_label)
            tvTitle?.apply {
                // Filled once with the app name; no shown method changes it afterwards.
                text = AppUtil.getInstance().getAppName()
            }
            ivRotateView = view.findViewById<ImageView>(R.id.tv_rotate_view)
            // The icon starts visible, matching portrait layout; on a pad it is hidden anyway.
            setFullScreenIconVisible(true)
        }
    }

    override fun setListener() {
        // Clicks on vTitleContent reach the else branch of onClick, which only logs.
        vTitleContent?.setOnClickListener(this)
        tvOverMeeting?.setOnClickListener(this)
        ivRotateView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // This reset happens for every click, including ids that are not handled.
        mEngine?.resetFullScreenHandler()
        when(v?.id) {
            R.id.tv_over_meeting -> {
                handleClickLeaveMeeting()
            }
            R.id.tv_rotate_view -> {
                handleClickRotate()
            }
            else -> {
                LogUtil.e(TAG,"can not handle click event")
            }
        }
    }

    private fun handleClickLeaveMeeting() {
        // The speaker and document flags are read when the dialog opens, not when the user
        // confirms.
        val isSpeaker = mEngine?.meetingData?.isSpeaker ?: false
        val hasMeetingDoc = mEngine?.meetingData?.hasMeetingShareFile() ?: false
        DialogUtil.showDialog(activity, "是否停止共享", null, "停止投屏", "取消",object:ClickCallback<Boolean>{
            override fun result(b: Boolean?, view: View?) {
                // A null result counts as a cancel, as false does.
                if(b == true){//确定
                    // The stop-file-share request is sent only when this user is speaker and a
                    // shared file exists; leaving the meeting follows any confirmation.
                    if(hasMeetingDoc && isSpeaker) {
                        LogUtil.i(TAG,"sendRequestStopFileShare")
                        mMeetingWSSCtrl?.sendRequestStopFileShare()
                    }
                    mEngine?.handlerLeaveMeeting(null)
                }
                LogUtil.i(TAG,"$b click stop share file")
            }
        })
    }

    private fun handleClickRotate() {
        // A local copy lets the null check and the calls below use the same reference.
        val currentLayoutViewModel = shareLayoutViewModel
        if(currentLayoutViewModel != null){
            LogUtil.i(TAG,"current share LayoutViewModel : ${currentLayoutViewModel.viewLayoutMode}")
            // Always posts land mode, whatever the current mode is.
            currentLayoutViewModel.postValue(PhoneShareLayoutViewModel.LAND_MODE)
        }
    }

    override fun portraitViewLayout(model: PhoneShareLayoutViewModel.ViewAction) {
        setFullScreenIconVisible(true)
    }

    override fun landLayoutMode(model: PhoneShareLayoutViewModel.ViewAction) {
        setFullScreenIconVisible(false)
    }

    private fun setFullScreenIconVisible(isShow:Boolean) {
        // The pad check below overrides this choice, so on a pad the icon is always GONE.
        var iconvisibleState = if(isShow) View.VISIBLE else View.GONE
        val app:MeetingSDKApp = MeetingSDKApp.getInstance()
        if (app.isPad) {//平板不显示
            iconvisibleState = View.GONE
        }
        ivRotateView?.post(object : Runnable {
            override fun run() {
                ivRotateView?.visibility = iconvisibleState
            }
        })
    }

    override fun getShareInfoPanelAnchorView(): View? {
        return null
    }

    override fun getIvBack(): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new top view model is created on each onCreate, with this fragment registered as its
        // data observer.
        topViewModel = MeetingTopViewModel(this,mEngine)
        topViewModel?.addDataObserve(this)
        if(shareLayoutViewModel == null) {
            val fragment = if (mEngine?.mainView is Fragment) mEngine?.mainView as Fragment else null
            // Unlike the base child view, no model is created here when the main view is not a
            // Fragment.
            if(fragment != null)
                shareLayoutViewModel = PhoneShareLayoutViewModel.createObserverViewModel(fragment, this, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun updateAccessCode(accessCode: String?) {

    }

    override fun notifyMeetingInfoUpdate(isFirstUpdateMeetingInfo: Boolean) {

    }

    override fun startChronometer(startTime: Long, isFirstUpdateMeetingInfo: Boolean) {

    }

    override fun updateYunRecordTextView(show: Boolean) {
        // Posted so the visibility change runs on the view's UI thread; it does nothing until
        // tvRecording is found in initViews.
        tvRecording?.post(object : Runnable {
            override fun run() {
                tvRecording?.visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }
}
