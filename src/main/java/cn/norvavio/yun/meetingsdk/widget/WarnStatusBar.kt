/*
 * Shows a warning banner that inflates its own layout, can display a network-error tip, and can be
 * shown or hidden by callers. Text and visibility changes are posted to the view's message queue,
 * so they take effect on the UI thread whichever thread calls them. A tap on the container, while
 * state is 0, asks the app-wide fragment callback to show fragment 21 with an empty argument.
 */
package cn.norvavio.yun.meetingsdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp

class WarnStatusBar @JvmOverloads constructor(
    context: Context,
    atr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, atr, defStyleAttr), View.OnClickListener {

    private var container: View? = null
    /**
     * Gate for the click action; it starts at 0, which is the value onClick requires.
     */
    private var state = 0
    private var tipText: TextView? = null

    init {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.meetingsdk_layout_warn_status_bar, this)
        container = findViewById(R.id.cl_container)
        val warnIcon = findViewById<ImageView>(R.id.iv_warn_icon)
        tipText = findViewById(R.id.tv_warn_tip)

        container?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.cl_container && state == 0) {
            MeetingSDKApp.getInstance().fragmentCallback?.showFragment(21, "")
        }
    }

    @Synchronized
    fun setWarnTip(warnTip: Int) {
        // @Synchronized guards only the posting; the block itself runs later on the UI thread.
        // Only a warnTip of 0 replaces the text; any other value just reveals the bar with its
        // previous text.
        post {
            if (warnTip == 0) {
                tipText?.setText(R.string.meetingsdk_network_error)
            }
            if (visibility == View.GONE) {
                visibility = View.VISIBLE
            }
        }
    }

    @Synchronized
    fun setVisible(visible: Boolean) {
        post {
            if (visible) {
                // Both branches check the current state first, so a bar that is INVISIBLE is left
                // unchanged either way.
                if (visibility == View.GONE) {
                    visibility = View.VISIBLE
                }
            } else {
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
            }
            LogUtil.i("WarnStatusBar", "setVisible: $visible")
        }
    }
}
