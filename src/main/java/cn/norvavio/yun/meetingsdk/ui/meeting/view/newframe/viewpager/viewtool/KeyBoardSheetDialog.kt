/*
 * Turns a BottomSheetDialog into a full-window dialog with a white status bar. It focuses the
 * target ChatInputView when shown and hands dismissal back to its ChatInputBottomSheet.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import cn.norvavio.yun.meetingbase.util.StatusBarUtil2
import cn.norvavio.yun.meetingsdk.widget.ChatInputView

import com.google.android.material.bottomsheet.BottomSheetDialog

class KeyBoardSheetDialog(context: Context, themId: Int , private var fragment: ChatInputBottomSheet? ) :
    BottomSheetDialog(context, themId) {
    private var targetView: ChatInputView? = null

    init {
        setOnShowListener(object : DialogInterface.OnShowListener{
            override fun onShow(dialog: DialogInterface) {
                // targetView is supplied by the fragment's onStart; when it is null, nothing gets
                // focus.
                targetView?.requestInputFocus()
            }
        })
    }


    private fun setWindowParams(win: Window?, color: String?, lightStatusBar: Boolean) {
        if (win != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                StatusBarUtil2.setActionBar(win, lightStatusBar)
            }
            if (Build.VERSION.SDK_INT >= 21) {
                // parseColor throws on a null or malformed string; the only caller passes
                // "#FFFFFF".
                win.statusBarColor = Color.parseColor(color)
            }
        }
    }


    /**
     * The base dismiss is not called here; the fragment's handleDismiss does the closing. Both
     * fields are cleared afterwards, so a repeat call does nothing.
     */
    override fun dismiss() {
        fragment?.handleDismiss(targetView)
        fragment = null
        targetView = null

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            setWindowParams(window, "#FFFFFF", true)
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    fun setTargetView(targetView: ChatInputView?) {
        this.targetView = targetView
    }
}
