/*
 * Shows a bottom dialog where the user types a code and confirms it. On confirm, non-empty text
 * goes to `clickListener.onInputCode`, and empty text only shows a center toast. The dialog stays
 * open after a confirm, so the caller decides whether to dismiss it or to call `setErrorText`.
 * `onStart` places the window centered at 320dp on a pad, or full width at the bottom otherwise.
 * Every dismiss posts an `OnSoftInputEvent(true)`.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow

import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import cn.norvavio.yun.meetingbase.common.base.dialog.BaseBottomDialog
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.eventbus.OnSoftInputEvent
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine

import org.greenrobot.eventbus.EventBus

class EditDeviceCodeDialog : BaseBottomDialog() {
    private var rootView: View? = null
    var clickListener: OnClickListener? = null
    private var editTextDeviceCode: AppCompatEditText? = null
    private var btConfirm: Button? = null
    private var tvErrorHint: TextView? = null
    var engine: IMeetingEngine? = null
    private var tvTitle: TextView? = null
    /**
     * Returns null when there is no inflater, which leaves every view field null. Later calls such
     * as `setErrorText` or `result` then fall through their safe calls to no-ops or to an empty
     * string.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        if (inflater == null) return null
        rootView = inflater.inflate(R.layout.meetingsdk_layer_meeting_bottom_pop_edit_code, null)
        editTextDeviceCode = rootView?.findViewById(R.id.edt_device_code)
        editTextDeviceCode?.hint = "请输入投屏码"
        tvTitle = rootView?.findViewById(R.id.tv_title)
        tvTitle?.visibility = View.VISIBLE
        tvTitle?.text = "投放到大屏"
        tvErrorHint = rootView?.findViewById(R.id.tv_error_hint)
        btConfirm = rootView?.findViewById(R.id.bt_confirm)
        // The cancel views get listeners only on a pad. On a phone, closing relies on the
        // cancel-on-touch-outside set in `onStart`.
        if(MeetingSDKApp.getInstance().isPad) {
            rootView?.findViewById<View>(R.id.bt_cancel)?.setOnClickListener {
                dismiss()
            }
            rootView?.findViewById<View>(R.id.iv_cancel)?.setOnClickListener {
                dismiss()
            }
        }
        // The dialog is not dismissed here; the listener owns what happens next after a non-empty
        // code.
        btConfirm?.setOnClickListener {
            if (result.isEmpty()) {
                ToastUtil.showCenterToast("请先输入投屏码")
                return@setOnClickListener
            }
            clickListener?.onInputCode(result)
        }


        return rootView
    }

    /**
     * Reads the edit text live on each access. It is an empty string before `createView` or when
     * nothing has been typed.
     */
    val result: String
        get() = editTextDeviceCode?.text?.toString() ?: ""

    interface OnClickListener {
        fun onInputCode(code: String?)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            // Cancelable and cancel-on-touch-outside are set on every start, so back presses and
            // outside taps both close the dialog and reach `onDismiss`.
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            if (null != window) {
                val wl = window.attributes
                if(MeetingSDKApp.getInstance().isPad) {
                    wl?.gravity = Gravity.CENTER
                    // 320f is in dp and is converted to pixels with the window's context.
                    wl?.width = Dp2Px.convert(window.context, 320f)
                } else {
                    wl?.gravity = Gravity.BOTTOM
                    wl?.width = WindowManager.LayoutParams.MATCH_PARENT
                }
                // Writing the attributes back applies the changed gravity and width.
                window.attributes = wl
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs for every way of closing: confirm followed by dismiss, the cancel views, back, or
        // an outside tap.
        super.onDismiss(dialog)
        EventBus.getDefault()
            .post(OnSoftInputEvent(true))
    }

    /**
     * A null value clears the hint. It has no effect before `createView`, because `tvErrorHint` is
     * still null then.
     */
    fun setErrorText(errorText: String?) {
        tvErrorHint?.text = errorText ?: ""
    }
}
