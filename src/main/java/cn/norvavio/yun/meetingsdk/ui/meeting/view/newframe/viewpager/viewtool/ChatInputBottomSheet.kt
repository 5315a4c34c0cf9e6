/*
 * Shows a chat input inside a bottom sheet and sends its text to the IM group through the engine.
 * The host supplies the starting text through CallBack, gets the input's screen position whenever
 * layout moves it, and gets the final text back on dismissal. The fragment builds a
 * KeyBoardSheetDialog that holds a reference back to it, so a dismiss started by either the
 * fragment or the dialog goes through handleDismiss. That method stops position reports, clears
 * focus and closes the fragment 100 ms later. setListener has to be called before onViewCreated,
 * or the initial text falls back to an empty string.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout

import cn.norvavio.yun.meetingbase.common.iInterface.BoolNotifyCallback
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.widget.ChatInputView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet hosting a ChatInputView. The engine is used for the network check and for sending
 * to the IM group. A sheet the system rebuilds has no engine or callback and closes at once.
 */
class ChatInputBottomSheet(private val engine: IMeetingEngine? = null) : BottomSheetDialogFragment() {


    /**
     * The host's contract: getInputTxt is read once in initView, inputViewLocation reports
     * position changes and (-1,-1) on dismissal, dismissDialog gets the current text from
     * onDismiss, and sentMessage follows each accepted send.
     */
    interface CallBack {
        //关闭弹窗 输入框文本返回
        fun dismissDialog(inputText: String)

        //关联的输入框的位置
        fun inputViewLocation(arry: IntArray)

        //获取输入框文字
        fun getInputTxt(): String

        //消息发送
        fun sentMessage()
    }

    private var inputView: ChatInputView? = null
    private var callBack: CallBack? = null
    /**
     * Last position reported to the host; because it starts at (0,0), a first layout at exactly
     * (0,0) is not reported.
     */
    private var location = intArrayOf(0, 0)
    private var mRootView: View? = null

    /**
     * Runs on every global layout pass, for example when the keyboard pushes the input up, but
     * calls back only on a real change: [0,1800] to [0,1100] is reported, while a repeat of
     * [0,1100] is not.
     */
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val temp = IntArray(2)
            inputView?.getLocationOnScreen(temp)
            if (!temp.contentEquals(location)) {
                location = temp
                callBack?.inputViewLocation(temp)
            }
        }

    }

    /**
     * Depends on mRootView from onCreateView and does nothing if it is null.
     */
    private fun initView() {
        mRootView?.apply {
            inputView = findViewById(R.id.chat_input_view)
            inputView?.run {
                val inputTxt = callBack?.getInputTxt() ?: ""
                text = inputTxt
            }
            // Returns true only when the text was handed to the IM controller; every other path
            // returns false.
            inputView?.setClickSendListener(object : BoolNotifyCallback<String> {
                override fun success(data: String): Boolean {
                    val imCtrl = engine?.getIMCtrl()
                    // A null engine, as in a sheet the system rebuilt, fails this check like a
                    // lost connection does, so it shows the toast and sends nothing. The network
                    // is checked before the text, so even an empty input shows this toast while
                    // offline.
                    if (engine?.isNetConnected() != true) {
                        ToastUtil.showCenterToast("网络未连接, 请检查网络")
                        return false
                    }

                    if (CommonUtil.isStrNotNull(data)) {
                        if (imCtrl?.isReady() == true) {
                            //trim 去除空字符
                            imCtrl.sendMessageToGroup(data.trim { it <= ' ' })
                            callBack?.sentMessage()
                        } else {
                            ToastUtil.showCenterToast("聊天还未准备好，请稍后！")
                            return false
                        }
                    } else {
                        return false
                    }
                    return true
                }

                override fun failed(errMsg: String): Boolean {
                    return false
                }
            })
            // Removed again only in handleDismiss.
            inputView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        }

    }

    fun setListener(listener: CallBack?) {
        callBack = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance has no engine and no callback, so it is closed instead of shown.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (context == null) {
            return super.onCreateDialog(savedInstanceState)
        }
        // Passes itself so that the dialog's dismiss can route back into handleDismiss.
        return KeyBoardSheetDialog(
            context!!,
            R.style.meetingsdk_commentBottomSheetStyle,
            this
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the dialog supplies the container.
        mRootView = LayoutInflater.from(context)
            .inflate(R.layout.meetingsdk_input_bottom_sheet, null)
        return mRootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Falls back to "" when the input view was never found.
        val inputText = inputView?.getText() ?: ""
        callBack?.dismissDialog(inputText)
    }

    fun handleDismiss(targetView: ChatInputView?) {
        targetView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        // The listener is removed first, so no later layout pass can report a position after this
        // (-1,-1) marker.
        callBack?.inputViewLocation(intArrayOf(-1, -1))
        if (targetView != null) {
            targetView.clearInputFocus()
            // Focus is cleared first, and the 100 ms delay posted on the view gives that time to
            // take effect before the fragment really closes.
            targetView.postDelayed({
                super.dismiss()
            }, 100)
        }


    }

    /**
     * Every fragment-side dismiss goes through the delayed path.
     */
    override fun dismiss() {
        handleDismiss(inputView)
    }

    /**
     * Runs after the base onStart has set up the dialog. It removes the dim, makes the sheet
     * container transparent, and gives the dialog the input view to focus.
     */
    override fun onStart() {
        super.onStart()
        try {
            val dis = dialog
            if (dis != null) {
                val window = dis.window
                if (window != null) {
                    window.attributes =
                        window.attributes?.apply {
                            dimAmount = 0f //背景透明度
                        }
                }

                dis?.run {
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)
                    if (this is KeyBoardSheetDialog) {
                        this.setTargetView(inputView)
                    }
                }


                window?.apply {
                    //取消余辉
                    clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    val bottomSheet =
                        findViewById<FrameLayout>(R.id.design_bottom_sheet) //找到bottomsheet的容器，背景设成透明
                    bottomSheet.background = ColorDrawable(Color.TRANSPARENT)
                    val behavior: BottomSheetBehavior<FrameLayout> =
                        BottomSheetBehavior.from(bottomSheet)
                    behavior?.run {
                        isFitToContents = true //高度适应内容
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {
        const val TAG = "ChatInputBottomSheet"
    }

}
