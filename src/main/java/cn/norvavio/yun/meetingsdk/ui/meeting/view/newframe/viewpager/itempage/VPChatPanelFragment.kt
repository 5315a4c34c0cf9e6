/*
 * Shows the in-meeting group chat as a view-pager page: a message list, a chat input box and an
 * empty-state label. In initData it takes the IM controller from the engine and registers itself
 * for IM callbacks. Incoming and sent messages then flow back through the listeners it returns,
 * which refresh the list. Each resume shows the panel, clears unread counts, refreshes the list
 * and attaches a keyboard height listener that narrows the panel. Pause hides the panel, stop
 * drops the keyboard listener, and destroy saves the typed text as a draft and unregisters.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage

import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.common.iInterface.BoolNotifyCallback
import cn.norvavio.yun.meetingbase.util.AnimUtil
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.InputUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingbase.widget.HeightProvider
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage
import cn.norvavio.yun.meetingsdk.ui.adapter.ChatPanelRecycleAdapter
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrlCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.MeetingViewPageChildView
import cn.norvavio.yun.meetingsdk.widget.ChatInputView

import app.chat.callback.AbstractChatMessageCallback
import app.chat.callback.ConnectStatusListener
import app.chat.callback.ReceivedMessageListener
import app.chat.callback.ResultCallback

/**
 * Receives IM controller callbacks; most of them return null, so only message receipt and send
 * success are handled.
 */
internal class VPChatPanelFragment : MeetingViewPageChildView<IMeetingBodyViewCallBack>,IMeetingIMCtrlCallBack {
    private var rootView: View? = null
    private var rvChatList: RecyclerView? = null
    var mChatInputView : ChatInputView? = null
    private var adapter: ChatPanelRecycleAdapter? = null

    /**
     * Set from the engine in initData; stays null if the engine has no controller.
     */
    private var iMeetingIMCtrl: IMeetingIMCtrl? = null

    private var tvNoChatMessage: TextView? = null
    var flContentContainer :FrameLayout? = null

    private var vRootPanel : View? = null

    /**
     * Created lazily in addKeyboardListener and cleared in onStop, so each start after a stop
     * builds a new one.
     */
    private var heightProvider: HeightProvider? = null

    constructor():super()
    /**
     * Lets a caller supply the engine up front, so mEngine is already set when initData runs.
     */
    constructor(meetingEngine: IMeetingEngine):super(){
        setMeetingEngine(meetingEngine)
    }

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_layer_meeting_vp_chat_panel
    }

    override fun initView(rootView: View?) {
        this.rootView = rootView
       rootView?.apply {
           vRootPanel = findViewById(R.id.root_view_chat_panel)
           flContentContainer = findViewById(R.id.fl_content_container)
           rvChatList = findViewById(R.id.chat_recycle_view)
           mChatInputView = findViewById(R.id.chat_input_view)
           tvNoChatMessage = findViewById(R.id.tv_no_chat_message_bg)
       }
    }

    override fun initData(lifecycleOwner: LifecycleOwner) {
        iMeetingIMCtrl = mEngine?.imCtrl
        mEngine?.registerMeetingIMCtrlCallBacks(this)
    }

    /**
     * The draft is saved from the input text before unregistering, while the controller reference
     * is still held.
     */
    override fun onDestroy() {
        super.onDestroy()
        mChatInputView?.also {
            iMeetingIMCtrl?.apply {
                run {
                    saveDraft(it.text)
                }
            }
        }
        mEngine?.unRegisterIMCtrlCallBacks(this)
    }

    /**
     * getDraft runs here and again from initChatList, so the draft can be restored twice.
     */
    override fun setViewFirst() {
        initAdapterData()
        getDraft()
    }

    override fun setListener() {
        mChatInputView?.applyStyle()

        // Returns true only when the network is connected, the text passes the non-null check and
        // the controller is ready; the text is sent trimmed.
        mChatInputView?.setClickSendListener(object : BoolNotifyCallback<String> {
            override fun success(str: String): Boolean {
                if (mEngine?.isNetConnected != true) {
                    ToastUtil.showCenterToast("网络未连接, 请检查网络")
                    return false
                }
                var isHasSendSuccess = false

                if (CommonUtil.isStrNotNull(str)) {
                    if (iMeetingIMCtrl?.isReady == true) {

                        iMeetingIMCtrl?.apply {
                            sendMessageToGroup(str.trim())
                        }

                        isHasSendSuccess = true
                    } else {
                        ToastUtil.showCenterToast("聊天还未准备好，请稍后！")
                    }
                }
                return isHasSendSuccess
            }

            override fun failed(str: String): Boolean {
                return false
            }
        })

        vRootPanel?.apply {
            // Removes itself on the first layout pass, so the keyboard listener is attached once
            // the panel has been measured.
            viewTreeObserver?.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    vRootPanel?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    addKeyboardListener()
                }
            })
        }


        initChatList()
    }

    /**
     * Needs a host activity to build the provider and only attaches the listener while resumed, so
     * an early call before resume creates the provider without listening.
     */
    fun addKeyboardListener(){
        if(heightProvider == null && activity != null){
            heightProvider = HeightProvider(activity)
        }
        if(heightProvider != null && isResumed){
            heightProvider?.apply {
                init()?.setHeightListener2(heightListener)
            }
        }
    }

    private fun destroyKeyboardListener(){
        heightProvider?.apply {
            clear()
            heightProvider = null
        }
    }

    /**
     * Opening the panel counts as reading, so unread counts are cleared before the draft is
     * fetched.
     */
    private fun getDraft() {
        if (iMeetingIMCtrl != null && mEngine != null) {
            iMeetingIMCtrl?.clearAllUnReadCount()
            iMeetingIMCtrl?.getDraft(object : BoolNotifyCallback<String> {
                override fun success(s: String?): Boolean {
                    // Restore the saved draft into the input view on the UI thread
                    ThreadManager.getInstance().runOnUi {
                        mChatInputView?.text = s
                    }
                    return false
                }

                override fun failed(errorMsg: String): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * User info can arrive after the list was built, so the adapter is reloaded with it.
     */
    override fun getUserInfoSuccess() {
        initAdapterData()
    }

    override fun getLoadUnReadNumCallback(): ResultCallback<Int>? {
        return null
    }

    override fun getConnectionStatusListener(): ConnectStatusListener? {
        return null
    }

    override fun getISendMessageCallback(): AbstractChatMessageCallback {
        return defaultSendMessageCallback
    }

    override fun getOnReceiveMessageListener(): ReceivedMessageListener? {
        return meetingOnReceiveMessageListener
    }

    /**
     * The return value false is passed back unchanged whether or not the page is visible.
     */
    private val meetingOnReceiveMessageListener = object :ReceivedMessageListener{
        override fun onReceived(message: ChatMessage?, progress: Int): Boolean {
            if (isResumed) { //只有这个fragment可见的状态，接到消息，才清除消息总数，刷新列表
                clearUnRead()
                refreshList(false, true)
            }
            return false
        }
    }

    /**
     * After a successful send the list scrolls smoothly to the newest message.
     */
    private val defaultSendMessageCallback = object : AbstractChatMessageCallback() {
        override fun onSuccess(message: ChatMessage?) {
            refreshList(true, true)
        }
    }

    /**
     * Restores resize mode for other pages, because onResume switches the window to adjust-nothing
     * while this panel is shown.
     */
    override fun onPause() {
        super.onPause()
        InputUtil.hideKeyboard(mChatInputView)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        rootView?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // This is the only place the panel becomes visible again after onPause hides it.
        handleChatListOnResume()
    }

    override fun onStop() {
        super.onStop()
        destroyKeyboardListener()
    }

    override fun onFragmentBackPressed(): Boolean {
        return false
    }


    private fun handleChatListOnResume() {
        rootView?.visibility = View.VISIBLE
        AnimUtil.fadeIn(rootView, 0f, 1f, 300,null)

        // The window is not resized for the keyboard here; heightListener moves the panel aside
        // instead.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        addKeyboardListener()

        clearUnRead()
        refreshList(false, true)
    }

    /**
     * Runs 100 ms after posting so the list has laid out; with 5 items it scrolls to position 4.
     */
    private fun autoScrollToBottom(isSmooth: Boolean) {
        rootView ?: return
        rootView?.postDelayed({
            val count = adapter?.itemCount ?: 0
            //如果为0 返回 -1 报错异常
            if (adapter != null && count >= 1) {
                if (isSmooth) {
                    rvChatList?.apply {
                        smoothScrollToPosition(count-1)
                    }
                } else {
                    rvChatList?.apply {
                        this.scrollToPosition(count - 1)
                    }
                }
            }
        }, 100)
    }

    fun clearUnRead() {
        iMeetingIMCtrl?.apply {
            clearAllUnReadCount()
        }
    }

    fun initChatList() {
        // Vertical scrolling is forced on.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }

        rvChatList?.apply {
            this.layoutManager = layoutManager
        }

        // The two drawables set the message bubble backgrounds for the panel.
        adapter = ChatPanelRecycleAdapter(activity, ChatPanelRecycleAdapter.ColorBean(R.drawable.meetingsdk_shape_round_chatpanel_white_msg, R.drawable.meetingsdk_shape_round_btn_blue))
        rvChatList?.apply {
            this.adapter = this@VPChatPanelFragment.adapter
        }
        refreshList(false, true)
        getDraft()
    }

    /**
     * Replaces the adapter contents with the controller's messageList on the UI thread; nothing
     * happens unless both the adapter and the list are non-null.
     */
    private fun initAdapterData(){
        runOnUiThread {
            adapter?.apply {
                iMeetingIMCtrl?.messageList?.apply {
                    adapter?.clearAndUpdateData(this)
                    refreshList(false, true)
                    clearUnRead()
                }
            }

        }
    }


    /**
     * Posts to the root view so it runs after pending layout; without a root view nothing is
     * refreshed.
     */
    fun refreshList(isSmooth: Boolean = true,scrollToBottom: Boolean = true) {
        rootView?.post {
            if (adapter == null) {
                return@post
            }

            if (adapter != null) {
                adapter?.notifyDataSetChanged()
                if (scrollToBottom) {
                    autoScrollToBottom(isSmooth)
                }
            }

           // The empty label shows only when the adapter has zero items.
           val emptyLabelVisibility: Int = if ((adapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE

            if (tvNoChatMessage!=null && tvNoChatMessage?.visibility != emptyLabelVisibility) {
                tvNoChatMessage?.visibility = emptyLabelVisibility
            }

        }
    }
    companion object{
        private const val TAG = "VPChatPanelFragment"
    }

    /**
     * When the keyboard is open, the panel's right margin becomes half the window width, e.g. 540
     * for a 1080 window; when it closes, the margin resets to 0.
     */
    private val heightListener : HeightProvider.HeightListener = object :HeightProvider.HeightListener{
        override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
            if (vRootPanel == null){
                return
            }
            // The cast expects the panel's parent to be a FrameLayout.
            val vLayoutParams = vRootPanel?.layoutParams as FrameLayout.LayoutParams
            if (height <=0) {
                vLayoutParams.rightMargin = 0
            }else{
                vLayoutParams.rightMargin = CommonUtil.getWindowWidth(activity)/2
            }
            vRootPanel?.layoutParams = vLayoutParams
        }

        override fun keepHeight(): Boolean {
            return false
        }

        override fun ignoreStatusBar(): Boolean {
            return true
        }
    }

}
