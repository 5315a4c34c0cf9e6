/*
 * A popup that lists calendar groups and lets the user switch each group's choosed flag on the
 * server. show() only starts the group request. On success or failure, setDataSource loads the
 * list (null on failure) and realShow places the window. On pad the window is a drop-down beside
 * the anchor. Elsewhere it is a full-screen sheet whose panel slides up while the backdrop fades
 * in. Tapping a row sends delete or put for that row's team_id, and a successful reply flips the
 * flag, redraws the row, fires Callback.onRefreshRili and hides the popup.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback
import cn.norvavio.yun.meetingbase.bean.BaseCommonResult
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerItemClickListener
import cn.norvavio.yun.meetingbase.util.AnimUtil
import cn.norvavio.yun.meetingbase.util.DimensUtil
import cn.norvavio.yun.meetingbase.util.StatusBarUtil
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.rili.RiliGroupsItemBean
import cn.norvavio.yun.meetingsdk.net.ApiServer
import cn.norvavio.yun.meetingsdk.ui.adapter.MeetingRiliFilterAdapter

/**
 * 日历过滤弹窗
 */
open class RiliFilterDialog(private var context: Activity) : PopupWindow(), View.OnClickListener {

    /**
     * 适配器
     */
    private val adapter: MeetingRiliFilterAdapter by lazy { MeetingRiliFilterAdapter(context) }
    /**
     * Holds the list last given to setDataSource, or null after a failed group request; it is
     * assigned inside runOnUi.
     */
    var data: MutableList<RiliGroupsItemBean>? = null



    /**
     * 根布局
     */
    private var mRootView: View? = null

    /**
     * 内容布局
     */
    private var mContent: View? = null

    /**
     * 控件区域
     */
    private var mPanelView: View? = null

    /**
     * 列表
     */
    private var mListView: RecyclerView? = null

    /**
     * 监听
     */
    private var mCallback: Callback? = null

    /**
     * 回调
     */
    interface Callback {
        /**
         * 刷新日历
         */
        fun onRefreshRili()
    }

    companion object {
        const val Tag = "RiliFilterDialog"
    }

    /**
     * loadLayout must run first: it inflates mRootView and wires the list, and initContent then
     * installs mRootView as the content view, which would be null in the other order.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        loadLayout(inflater)
        initContent()
    }

    /**
     * 设置回调
     */
    open fun setCallback(cb: Callback?) {
        mCallback = cb
    }

    /**
     * 遮罩动画
     */
    private fun bgAnim(isShow: Boolean) {
        // Showing animates the root view's alpha from 0 to 1, and hiding from 1 to 0, with
        // ValueAnimator's default duration.
        val values = if (isShow) floatArrayOf(0f, 1f) else floatArrayOf(1f, 0f)
        val animator = ValueAnimator.ofFloat(*values)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            mRootView?.apply {
                alpha = value
            }
        }
        animator.start()
    }

    /**
     * 获取日历分组
     */
    private fun getRiliGroups(anchor: View) {
        // Both outcomes end in realShow, so a failed request still opens the popup, with an empty
        // list.
        ApiServer.getInstance().getRiliGroups(
            object : HttpCallback<MutableList<RiliGroupsItemBean>>() {
                override fun onSucceed(what: Int, response: MutableList<RiliGroupsItemBean>?) {
                    super.onSucceed(what, response)
                    setDataSource(response)
                    realShow(anchor)
                }

                override fun onFailed(what: Int, errorCode: Int, errorMsg: String) {
                    super.onFailed(what, errorCode, errorMsg)
                    setDataSource(null)
                    realShow(anchor)
                }
            },"RiliFilter"
        )
    }

    /**
     * 初始化依赖属性
     */
    private fun initContent() {
        contentView = mRootView
        if (MeetingSDKApp.getInstance().isPad()) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT

            // On phones the height is screen height plus status bar plus bottom bar height, so the
            // window can cover the whole display once clipping is off.
            height = (DimensUtil.getScreenHeight(context)
                    + StatusBarUtil.getStatusBarHeight(context)
                    + DimensUtil.getBottomKeyboardHeight(context))
        }
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        setClippingEnabled(false)
        // 通过反射让弹窗布局铺满屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Sets PopupWindow's private mLayoutInScreen flag by reflection; if the field
                // cannot be found or set, the exception is only printed and the popup keeps its
                // normal placement.
                val field = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
                field.isAccessible = true
                field.set(this, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 初始化界面
     */
    private fun initView(view: View?) {
        // rl_content is the only view given this class as click listener, so a tap on it reaches
        // onClick and hides the popup.
        mContent = view?.findViewById(R.id.rl_content)
        mContent?.setOnClickListener(this)
        mPanelView = view?.findViewById(R.id.v_panel_root)
        mListView = view?.findViewById(R.id.rv_content)
        mListView?.adapter = adapter
        mListView?.apply {
            addOnItemTouchListener(
                RecyclerItemClickListener(
                    this,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            val adapter = this@RiliFilterDialog.adapter
                            val data = adapter.data
                            // Taps are ignored while the adapter has no data.
                            if (data == null || data.isEmpty()) return

                            if (position <= adapter.data.size-1&&position>=0) {
                                // A null team_id skips the request, so the row neither changes nor
                                // closes the popup.
                                val teamId = (adapter.data[position] as RiliGroupsItemBean).team_id?.toInt()
                                teamId?.run {
                                    // A row whose choosed is true sends deleteRiliGroups, and a
                                    // row whose choosed is false or null sends putRiliGroups. Only
                                    // onSucceed is handled, so a failed request leaves the row as
                                    // it was and the popup open.
                                    if ((adapter.data[position] as RiliGroupsItemBean).choosed==true) {
                                        // 显示 需要删除
                                        ApiServer.getInstance().deleteRiliGroups(this,object : HttpCallback<BaseCommonResult<in String>>(){
                                            override fun onSucceed(
                                                what: Int,
                                                response: BaseCommonResult<in String>?
                                            ) {
                                                super.onSucceed(what, response)
                                                (adapter.data[position] as RiliGroupsItemBean).choosed = false
                                                adapter.notifyItemChanged(position)
                                                mCallback?.onRefreshRili()
                                                hide()
                                            }
                                        })
                                    }else{
                                        // 隐藏 需要显示
                                        ApiServer.getInstance().putRiliGroups(this,object : HttpCallback<BaseCommonResult<in String>>(){
                                            override fun onSucceed(
                                                what: Int,
                                                response: BaseCommonResult<in String>?
                                            ) {
                                                super.onSucceed(what, response)
                                                (adapter.data[position] as RiliGroupsItemBean).choosed = true
                                                adapter.notifyItemChanged(position)
                                                mCallback?.onRefreshRili()
                                                hide()
                                            }
                                        })
                                    }
                                }

                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }
                    }
                )
            )
        }
    }

    /**
     * 加载布局
     */
    private fun loadLayout(inflater: LayoutInflater?) {
        if (inflater == null)
            return
        mRootView = inflater.inflate(R.layout.meetingsdk_rili_filter_dialog, null)
        initView(mRootView)
    }

    /**
     * 真正显示
     */
    private fun realShow(anchor: View) {
        // Focusable is switched off while the window is placed and switched back on once placement
        // and animations have started.
        isFocusable = false
        if (MeetingSDKApp.getInstance().isPad()) {
            if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On pad the drop-down is shifted left of the anchor by 50dp in landscape and by
                // 130dp in portrait.
                showAsDropDown(anchor, -Dp2Px.convert(context, 50f), 0)
            } else {
                showAsDropDown(anchor, -Dp2Px.convert(context, 130f), 0)
            }
        } else {
            // On phones the window is anchored to the bottom; update() pushes the window settings
            // made in initContent, then the panel slides up and the backdrop fades in.
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
            update()
            AnimUtil.upToShow(mPanelView)
            bgAnim(true)
        }
        isFocusable = true
    }

    /**
     * 设置数据源
     */
    private fun setDataSource(sourceData: MutableList<RiliGroupsItemBean>?) {
        // The assignment, height changes and adapter update are routed through
        // ThreadManager.runOnUi because they touch views.
        ThreadManager.getInstance().runOnUi {
            data = sourceData
            data?.apply {
                // Here height is the popup's own height: with more than six groups on pad it is
                // capped at six 64dp rows (384dp). On phones only the list's layout height is
                // capped, at three rows, so five groups give 192dp.
                if (MeetingSDKApp.getInstance().isPad() && size > 6) {
                    height = Dp2Px.convert(context, 64f) * 6
                } else if (!MeetingSDKApp.getInstance().isPad() && size > 3) {
                    mListView?.apply {
                        layoutParams?.apply {
                            height = Dp2Px.convert(this@RiliFilterDialog.context, 64f) * 3
                        }
                    }
                }
            }

            // A null list is passed through as well, so a failed request clears the rows.
            adapter.setData(data)
        }
    }

    /**
     * 显示弹窗
     */
    open fun show(anchor: View) {
        // The popup appears only after the request answers, through getRiliGroups.
        getRiliGroups(anchor)
    }

    /**
     * 隐藏
     */
    open fun hide() {
        // On pad the popup is dismissed at once. On phones the panel slides down and the backdrop
        // fades out, and dismiss runs when the slide animation ends.
        if (MeetingSDKApp.getInstance().isPad()) {
            dismiss()
        } else {
            AnimUtil.downToHide(mPanelView).setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    dismiss()
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
            bgAnim(false)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_content -> {
                hide()
            }
            else -> {
            }
        }
    }
}
