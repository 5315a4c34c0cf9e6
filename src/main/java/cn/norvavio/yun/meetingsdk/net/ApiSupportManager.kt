/*
 * Turns alert messages from the server into dialogs. apiSupportAction parses a JSON message, and
 * when it carries an alert, it posts the alert on the UI thread to the shared instance's
 * sendShowAlert. sendShowAlert broadcasts the alert within the app package. showAlert builds a
 * TipsDialogFragment whose cancel and confirm buttons map to the alert's first and second buttons,
 * and getButtonAction runs the action of the pressed button. The current dialog is kept in
 * dialogFragment, so a new alert or a doNothing press can dismiss it.
 */
package cn.norvavio.yun.meetingsdk.net

import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import cn.norvavio.yun.meeting.common.CommonApp
import cn.norvavio.yun.meeting.common.update.AppUpdateManager
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.bean.websocket.SupportAlertBean
import cn.norvavio.yun.meetingbase.bean.websocket.SupportButtonsBean
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.AppUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

import com.google.gson.Gson

open class ApiSupportManager {

    /*弹框实例*/
    var dialogFragment: TipsDialogFragment? = null

    /**
     * Any exception thrown here, including a parse failure, is printed and swallowed, and a
     * message without an alert does nothing. Delivery goes through getInstance(), so the shared
     * instance's sendShowAlert runs rather than this one's.
     */
    open fun apiSupportAction(json: String) {
        try {
            val response: BaseResponseMessage = Gson().fromJson(json, BaseResponseMessage::class.java)
            if (response.alert != null) {
                // TV端动态弹窗延迟500毫秒展示
                ThreadManager.getInstance().runOnUiDelayed({
                    getInstance().sendShowAlert(response.alert)
                }, if (MeetingSDKApp.getInstance().isTV) 500 else 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An updateNow press checks for an update only in KMeeting builds that are not privatized.
     * openURL opens a non-blank URL, and only if the activity implements IWebMeetingCallback. Any
     * other action, including a null button, dismisses and forgets the current dialog, while the
     * first two leave dialogFragment as it is.
     */
    fun getButtonAction(activity: AppCompatActivity, button: SupportButtonsBean?) {
        when (button?.action) {
            AlertButtonAction.updateNow -> {
                if (MeetingSDKApp.getInstance().isKMeeting && !CommonApp.isPrivatization) {
                    AppUpdateManager.getInstance().checkUpdate(activity, false)
                }
            }
            AlertButtonAction.openURL -> {
                if (button.actionData?.url.isNullOrBlank()) {
                    return
                }
                if (activity is IWebMeetingCallback) {
                    activity.openUrl(button.actionData!!.url)
                }
            }
            else -> {
                dialogFragment?.dismiss()
                dialogFragment = null
            }
        }
    }

    /**
     * Maps a button style code to a color resource id, and an unknown code falls back to black,
     * the same color as cancel.
     */
    fun getButtonStyle(style: Int): Int {
        return when (style) {
            AlertButtonStyle.default -> R.color.meetingsdk_blue
            AlertButtonStyle.cancel -> android.R.color.black
            AlertButtonStyle.destructive -> R.color.meetingsdk_dialog_text_red
            else -> android.R.color.black
        }
    }

    /**
     * The alert travels as an Intent extra under INTENT_SUPPORT_DATA_RESULT, so SupportAlertBean
     * has to be a type an Intent can carry.
     */
    open fun sendShowAlert(alert: SupportAlertBean) {
        val intent = Intent()
        intent.action = "cn.norvavio.yun.meetingsdk_ACTION.COMPATIBLE_SUPPORT"
        intent.putExtra(INTENT_SUPPORT_DATA_RESULT, alert)
        // Nothing is sent when no app instance is available; the alert stays inside this app.
        intent.setPackage(AppUtil.getApp()?.packageName)
        AppUtil.getApp()?.sendBroadcast(intent)
        LogUtil.d("SupportActionReceiver", "sendShowAlert $INTENT_SUPPORT_DATA_RESULT: $alert")
    }

    open fun showAlert(activity: AppCompatActivity?, alert: SupportAlertBean?) {
        if (alert == null) {
            return
        }
        activity ?: return
        // Texts are computed before colors because getCancelButtonText may reset the first
        // button's style to default, and the cancel color then reads that style.
        val confirmText = getConfirmButtonText(activity, alert)
        val cancelText = getCancelButtonText(activity, alert)
        // A dialog still showing from an earlier alert is dismissed before it is replaced.
        dialogFragment?.dismiss()
        // buttons[0] drives the cancel side and buttons[1] the confirm side, and a missing button
        // gets an empty text and the default blue color.
        dialogFragment = TipsDialogFragment.Builder()
            .setTitle(alert.title)
            .setContent(alert.message)
            .setCancel(cancelText)
            .setConfirm(confirmText)
            .setCancelColor(getButtonStyle(alert.buttons.getOrNull(0)?.style ?: AlertButtonStyle.default))
            .setConfirmColor(getButtonStyle(alert.buttons.getOrNull(1)?.style ?: AlertButtonStyle.default))
            .setCallback(getActionCallback(activity, alert))
            .build()
        dialogFragment?.show(activity.supportFragmentManager, "SupportAlertDialog")
        LogUtil.d("SupportActionReceiver", "sendShowAlert $INTENT_SUPPORT_DATA_RESULT: $alert")
    }

    private fun getCancelButtonText(activity: AppCompatActivity, alert: SupportAlertBean): String? {
        var cancelText: String? = ""
        if (alert.buttons.size > 0) {
            cancelText =
                if (!MeetingSDKApp.getInstance().isKMeeting && alert.buttons[0]?.action == AlertButtonAction.doNothing) {
                    alert.buttons[0]?.run {
                        style = AlertButtonStyle.default
                    }
                    activity.getString(R.string.meetingsdk_dialog_btn_isee)
                } else {
                    alert.buttons[0]?.title
                }

        }
        return cancelText
    }

    /**
     * Outside KMeeting, an updateNow second button gets an empty text, and with fewer than two
     * buttons the text is empty too.
     */
    private fun getConfirmButtonText(activity: AppCompatActivity, alert: SupportAlertBean): String? {
        var confirmText: String? = ""
        if (alert.buttons.size > 1) {
            confirmText =
                if (!MeetingSDKApp.getInstance().isKMeeting && alert.buttons[1]?.action == AlertButtonAction.updateNow) {
                    ""
                } else {
                    alert.buttons[1]?.title
                }
        }
        return confirmText
    }

    /**
     * Confirm runs the second button and cancel runs the first, and the size checks turn a press
     * with no matching button into a no-op.
     */
    private fun getActionCallback(
        activity: AppCompatActivity,
        alert: SupportAlertBean,
    ) = object : TipsDialogFragment.Callback {
        override fun onConfirmClick() {
            if (alert.buttons.size > 1) {
                getButtonAction(activity, alert.buttons[1])
            }
        }

        override fun onCancelClick() {
            if (alert.buttons.size > 0) {
                getButtonAction(activity, alert.buttons[0])
            }
        }
    }

    companion object {
        /**
         * Eagerly created and returned by getInstance, while an instance created directly keeps
         * its own dialogFragment.
         */
        private val instance = ApiSupportManager()
        const val INTENT_SUPPORT_DATA_RESULT = "support_data_result"
        fun getInstance() = instance

        /**
         * Codes compared against SupportButtonsBean.action in getButtonAction and in the button
         * text helpers.
         */
        object AlertButtonAction {
            const val doNothing = 0
            const val updateNow = 1
            const val openURL = 2
        }

        /**
         * Codes that getButtonStyle maps to colors, and default is also used when a button is
         * missing.
         */
        object AlertButtonStyle {
            const val default = 0
            const val cancel = 1
            const val destructive = 2
        }
    }
}
