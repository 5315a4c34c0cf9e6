/*
 * Inflates a bubble layout into a container the caller supplies and lets callers show, hide,
 * retitle, click or detach it. addToContainer has to run first: until it sets the view and text
 * fields, show, hide, setContent, performClick and removeSelf do nothing. Visibility and text
 * changes are posted to the view's queue, so they run on the UI thread after the current work, in
 * the order they were called. The click listener is read only when a click happens, so it may be
 * set before or after attaching.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.norvavio.yun.meetingsdk.R

class FloatBubbleTip(val context: Context) {
    private var contentView: View? = null
    private var parentView: ViewGroup? = null
    private var tvTip: TextView? = null
    private var listener: View.OnClickListener? = null

    private fun setVisible(view: View?, visibility: Int) {
        view?.post { view.visibility = visibility }
    }

    fun addToContainer(
        parent: ViewGroup,
        layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    ) {
        this.parentView = parent
        context?.let {
            val view =
                LayoutInflater.from(it).inflate(R.layout.meetingsdk_float_bubble_right, null)
            tvTip = view?.findViewById(R.id.tv_content)
            // Runs before contentView is reassigned, so a second call detaches the bubble added
            // earlier instead of stacking two.
            removeSelf()
            this.parentView?.addView(view, layoutParams)
            contentView = view
            hide()
            contentView?.setOnClickListener { clickedView ->
                listener?.onClick(clickedView)
            }
        }
    }

    fun hide() {
        setVisible(contentView, View.GONE)
    }

    fun performClick() {
        contentView?.performClick()
    }

    fun removeSelf() {
        if (contentView?.parent is ViewGroup) {
            (contentView?.parent as ViewGroup).removeView(contentView)
        }
    }

    fun setBubbleClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    fun setContent(contentText: String) {
        tvTip?.post(object : Runnable {
            override fun run() {
                tvTip?.run { text = contentText }
            }
        })
    }

    fun show() {
        setVisible(contentView, View.VISIBLE)
    }

    companion object {
        const val TAG = "FloatBubbleTip"
    }
}
