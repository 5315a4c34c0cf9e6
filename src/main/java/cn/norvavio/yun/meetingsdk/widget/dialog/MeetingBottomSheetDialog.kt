/*
 * Base bottom sheet fragment that inflates a subclass layout and, once the view has been laid out,
 * opens the sheet fully expanded on a transparent frame. The lifecycle fixes the order of calls:
 * onCreateDialog builds the styled dialog, onCreateView inflates and calls initView, onViewCreated
 * calls intData, onStart posts the sheet setup, and onResume calls setView. mRootView is the state
 * these steps share.
 */
package cn.norvavio.yun.meetingsdk.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.norvavio.yun.meetingsdk.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Subclasses supply getLayoutId, initView, intData and setView; this base inflates the layout and
 * opens the sheet fully expanded.
 */
abstract class MeetingBottomSheetDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView; the runnable posted from onStart reads it again when it runs and does
     * nothing if it is null.
     */
    var mRootView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = getContext()
        return if (context != null) {
            // Uses the custom sheet style; if the fragment has no context yet, the default dialog
            // from the superclass is used instead.
            val dialog = BottomSheetDialog(context, R.style.meetingsdk_commentBottomSheetStyle)
            dialog
        } else {
            super.onCreateDialog(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so the root's layout_* attributes have no parent to resolve
        // against.
        mRootView = LayoutInflater.from(context).inflate(getLayoutId(), null)
        mRootView?.let { initView(it) }
        return mRootView
    }


    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so subclasses must tolerate repeated calls.
        setView()
    }

    /**
     * 在 mContentView 没构造 View 前,View 高度获取不到;
     * 通过post方法防止其中代码执行早于视图渲染完成
     */
    override fun onStart() {
        super.onStart()
        try {
            mRootView?.let { mContentView ->
                mContentView.post(object : Runnable {
                    override fun run() {
                        val contentView = mRootView ?: return
                        // The runnable may run after the dialog has gone, so a missing dialog or
                        // window ends it without changes.
                        dialog ?: return
                        val window = dialog?.window ?: return

                        // design_bottom_sheet is the container Material's BottomSheetDialog wraps
                        // content in; clearing its background lets the layout's own background
                        // show.
                        val frameLayout: FrameLayout = window.findViewById(R.id.design_bottom_sheet)!!
                        frameLayout.background = ColorDrawable(Color.TRANSPARENT)
                        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(frameLayout)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        // With skipCollapsed, dragging down hides the sheet instead of stopping at
                        // the peek height.
                        behavior.skipCollapsed = true

                        //按内容高度设置折叠高度
                        contentView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        )
                        // UNSPECIFIED specs give the content's natural height; for example,
                        // content measuring 600px sets peekHeight to 600.
                        val height = contentView.measuredHeight
                        behavior.peekHeight = height
                    }
                })
            }

        } catch (e: Exception) {
        }
    }


    abstract fun initView(rootView: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        intData()
    }

    abstract fun intData()

    abstract fun setView()

    abstract fun getLayoutId(): Int
}
