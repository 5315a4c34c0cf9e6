/*
 * Shows a popup menu with two bulk actions for pending applications: accept all and refuse all.
 * The constructor stores the activity, callback and clickable flag, inflates the menu, and then
 * sizes and configures the window. When the flag is true, each entry forwards its tap to the
 * matching ClickCallBack method. When it is false, no listeners are attached and both entries are
 * dimmed, so the menu shows but does nothing. The flag must be set before loadLayout, because
 * initView reads it while the layout is being inflated.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp

open class UserListOptDialog : PopupWindow, View.OnClickListener {
    companion object {
        const val Tag = "UserListOptDialog"
    }

    private var context: Activity
    private var mRootView: View? = null
    private var mListener: ClickCallBack

    constructor(context: Activity, clickCallBack: ClickCallBack, isClickAble: Boolean) {
        this.context = context
        this.mListener = clickCallBack
        // Assigned before loadLayout because initView reads this flag to choose between wiring the
        // entries and dimming them.
        this.mIsClickAble = isClickAble
        var inflater: LayoutInflater? = null
        context.apply {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        loadLayout(inflater)
        initContent()
    }

    private fun initContent() {
        contentView = mRootView
        // On a pad the popup stretches across the parent's width; on other devices it is a fixed
        // 144 dp, converted to pixels by Dp2Px.
        if (MeetingSDKApp.getInstance().isPad()) {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            width = Dp2Px.convert(context, 144f)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Focusable and outside-touchable, so the popup takes key input and also receives touches
        // outside its bounds; with clipping disabled the window may extend past the screen edges.
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        isClippingEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the popup be laid out in screen coordinates
            try {
                // Sets a private PopupWindow field through reflection; if the field cannot be
                // found or written, the exception is printed and the popup keeps its default
                // layout behavior.
                val declaredField = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
                declaredField.isAccessible = true
                declaredField[this] = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initView(mRootView: View?) {

        // Only the clickable case attaches listeners; otherwise the entries are drawn at 30%
        // opacity and taps on them are ignored.
        if (this.mIsClickAble) {
            mRootView?.findViewById<TextView>(R.id.tv_all_refuse)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mListener.clickAllRefuse()
                    }

                })

            mRootView?.findViewById<TextView>(R.id.tv_all_apply)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mListener.clickAllApply()
                    }

                })

        } else {
            mRootView?.findViewById<TextView>(R.id.tv_all_refuse)?.alpha = 0.3f
            mRootView?.findViewById<TextView>(R.id.tv_all_apply)?.alpha = 0.3f
        }
    }


    var mIsClickAble: Boolean = false

    /**
     * A null inflater leaves mRootView null, so initView is skipped and initContent installs a
     * null content view.
     */
    private fun loadLayout(inflater: LayoutInflater?) {
        inflater?.let {
            mRootView = it.inflate(R.layout.meetingsdk_dialog_opt_menu, null)
            initView(mRootView)
        }
    }

    override fun onClick(v: View?) {

    }


    /**
     * Implemented by the caller, which receives one call per tapped entry and decides what accept
     * all or refuse all does.
     */
    interface ClickCallBack {
        /**
         * 全部同意
         */
        fun clickAllApply()

        /**
         * 全部拒绝
         */
        fun clickAllRefuse();
    }
}
