/*
 * Shows a status bar above the meeting content while a document or screen is being shared, with
 * buttons to stop sharing, open a document menu, choose a share, and show content on a screen. All
 * state is read from the meeting data of the IMeetingEngine passed to setEngine. Without an
 * engine, every check reads as false and the bar stays hidden. showShareStatusBar decides whether
 * the bar appears and, when it does, refreshes the hint text and buttons. Clicks go to the
 * ClickCallback, except the screen icon, which calls the engine directly. Each actual change in
 * visibility is reported to the visibility listener.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ICustomView

class ShareStatusBarView : ICustomView, View.OnClickListener {
    companion object {
        const val TAG = "ShareStatusBarView"
    }

    private var rlShareStatusBar: RelativeLayout? = null
    private var tvShareHint: TextView? = null
    private var tvShareHintLine: View? = null
    private var llMore: LinearLayout? = null
    private var llStop: LinearLayout? = null
    private var tvShareStop: TextView? = null
    private var llBottomBar: LinearLayout? = null
    private var llChooseShare: LinearLayout? = null
    private var mIvForScreen: AppCompatImageView? = null
    /**
     * Until this is set, meetingData is null and isNetConnect, isScreenShare and hasMeetingDoc all
     * return false.
     */
    private var mEngine: IMeetingEngine? = null
    private var visibleListener: View.OnSystemUiVisibilityChangeListener? = null
    private var clickCallback: ClickCallback? = null

    constructor(context: Context, layoutId: Int) : super(context, layoutId)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Recomputed on every access, so each check reflects the engine's current meeting state.
     */
    private val meetingData: MeetingDataBase?
        private get() = mEngine?.meetingData

    private val isNetConnect: Boolean
        private get() = mEngine?.isNetConnected() ?: false

    private val isScreenShare: Boolean
        get() = meetingData?.hasMeetingShareScreen() ?: false

    private fun hasMeetingDoc(): Boolean {
        return meetingData?.hasMeetingShareFile() ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_newframe_vp_sharestatus_bar
    }

    override fun initViews(rootView: View?) {

        if (rootView != null) {
            rlShareStatusBar = rootView.findViewById(R.id.rl_share_status_bar)
            tvShareHint = rootView.findViewById(R.id.tv_share_hint)
            llMore = rootView.findViewById(R.id.ll_more)
            llStop = rootView.findViewById(R.id.ll_stop)
            tvShareStop = rootView.findViewById(R.id.tv_share_stop)
            llBottomBar = rootView.findViewById(R.id.ll_bottom_bar)
            llChooseShare = rootView.findViewById(R.id.ll_choose_share)
            mIvForScreen = rootView.findViewById(R.id.iv_for_screen)
        }

        // Stop, choose-share and more start hidden and only appear after
        // updateShareTextAndStopIconAndShareIcon runs. The screen icon depends solely on whether
        // the function config reports function 25 as available.
        llStop?.visibility = View.GONE
        llChooseShare?.visibility = View.GONE
        llMore?.visibility = View.GONE
        mIvForScreen?.visibility =
            if (FunctionConfigManager.getInstance()
                    .isFuncAvailable(25)
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Listeners are registered once here; onClick dispatches on the clicked view's id.
        llMore?.setOnClickListener(this)
        llStop?.setOnClickListener(this)
        llChooseShare?.setOnClickListener(this)
        mIvForScreen?.setOnClickListener(this)


    }

    /**
     * The change is posted to the bar's message queue, so it runs on the UI thread. If the bar
     * view was never found, nothing happens and the listener is not called.
     */
    private fun updateShareBarVisible(showShare: Boolean) {
        rlShareStatusBar?.also {
            it.post(object : Runnable {
                override fun run() {
                    val visible = if (showShare) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    val oldVisiblity = rlShareStatusBar?.visibility
                    // The listener fires only on an actual change and receives View.VISIBLE or
                    // View.GONE as its argument.
                    if (oldVisiblity != visible) {
                        rlShareStatusBar?.setVisibility(visible)
                        visibleListener?.onSystemUiVisibilityChange(visible)
                    }
                }
            })
        }

    }

    private fun updateShareTextAndStopIconAndShareIcon() {
        // All view updates run inside a Runnable handed to ThreadManager's runOnUi.
        ThreadManager.getInstance().runOnUi(object : Runnable {
            override fun run() {
                val alpha =
                    if (isNetConnect) {
                        1.0f
                    } else {
                        0.5f
                    }

                llStop?.setOnClickListener(this@ShareStatusBarView)
                tvShareStop?.setText(R.string.meetingsdk_stop_share)

                // Hosts and speakers get the stop button.
                val stopVisible = meetingData?.isHost() == true || meetingData?.isSpeaker() == true

                if (stopVisible) {
                    llStop?.visibility = View.VISIBLE
                } else {
                    llStop?.visibility = View.GONE
                }

                // Choose-share is shown only when stop is hidden and the user may share a file or
                // the screen. For example, a host sees stop but not choose-share, while a
                // participant with file-share permission sees only choose-share.
                val showChooseShare = if (stopVisible) {
                    false
                } else {
                    meetingData?.isCanFileShare() == true || meetingData?.isCanScreenShare() == true
                }

                llChooseShare?.setVisibility(if (showChooseShare) View.VISIBLE else View.GONE)
                LogUtil.d(
                    TAG,
                    "updateShareTextAndStopIconAndShareIcon | stopVisible = $stopVisible     showChooseShare = $showChooseShare"
                )

                // While offline, stop and more stay visible but are not clickable and are drawn at
                // half opacity.
                llStop?.setClickable(isNetConnect)
                llStop?.setAlpha(alpha)

                // The hint is the subject plus the action, naming a document if one is shared and
                // otherwise the screen. The speaker sees the subject "您"; others see the speaker's
                // shortName, or no name if there is no speaker. For example, a document shared by
                // another speaker produces "<shortName>正在共享文档".
                val shareContent = StringBuilder()
                    .append("正在共享")
                    .append(if (hasMeetingDoc()) "文档" else "屏幕")

                val meetingUser = meetingData?.getMeetingSpeaker()

                val currentUserStr = if (meetingData?.isSpeaker() == true) {
                    "您"
                } else {
                    if (meetingUser != null) "${meetingUser.shortName}" else ""
                }
                val shareStrig = currentUserStr + shareContent.toString()

                tvShareHint?.setText(shareStrig)

                // The more menu appears only when a document is shared and the local user is the
                // speaker.
                llMore?.visibility = if (!hasMeetingDoc()) {
                    View.GONE
                } else if (meetingData?.isSpeaker() == true) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                llMore?.setClickable(isNetConnect)
                llMore?.setAlpha(alpha)
            }
        })
    }

    /**
     * Entry point for refreshing the bar. It is hidden while the local user shares their own
     * screen; otherwise it shows when a document or screen is shared. Text and buttons are
     * refreshed only when the bar is shown.
     */
    fun showShareStatusBar() {
        if (mEngine?.meetingData?.isLocalSharingScreen() == true) {
            // 如果是本人共享，不需要显示顶部共享条
            updateShareBarVisible(false)
        } else {
            val needShow = hasMeetingDoc() || isScreenShare
            updateShareBarVisible(needShow)
            if (needShow) {
                updateShareTextAndStopIconAndShareIcon()
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.ll_stop) {
            Log.d(TAG, "click stop screen")
            clickCallback?.onClickStopShare()
        } else if (v?.id == R.id.ll_more) {
            Log.d(TAG, "click view doc more")
            // Copied to a local value so the callback receives a non-null view.
            val moreBtn = llMore
            if (moreBtn != null) {
                clickCallback?.onClickMoreMenu(moreBtn)
            }
        } else if (v?.id == R.id.ll_choose_share) {
            Log.d(TAG, "click choose share")
            clickCallback?.onclickChooseShare()
        } else if (v?.id == R.id.iv_for_screen) {
            // Share type 1 shows the shared document, 2 the shared screen
            mEngine?.apply {
                // If both a document and a screen share exist, the document wins (type 1); with
                // neither, the click does nothing.
                when {
                    hasMeetingDoc() -> showContentForScreen(
                        MeetingShareBean(
                            1
                        ), this@ShareStatusBarView.context
                    )
                    isScreenShare -> showContentForScreen(
                        MeetingShareBean(
                            2
                        ), this@ShareStatusBarView.context
                    )
                    else -> {}
                }
            }
        }
    }

    fun setVisibleListener(visibilityChangeListener: View.OnSystemUiVisibilityChangeListener) {
        visibleListener = visibilityChangeListener
    }

    fun setEngine(engine: IMeetingEngine) {
        this.mEngine = engine
    }

    fun setClickCallback(clickCallback: ClickCallback) {
        this.clickCallback = clickCallback
    }

    /**
     * Implemented by the host; onClick calls onClickStopShare, onClickMoreMenu and
     * onclickChooseShare, and does nothing when no callback is set.
     */
    interface ClickCallback {
        fun onClickStopShare()

        fun onClickMoreMenu(targetView: View)

        fun onclickChooseShare()

        fun onclickRotate()
    }
}
