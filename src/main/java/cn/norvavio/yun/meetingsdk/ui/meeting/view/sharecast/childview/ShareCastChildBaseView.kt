/*
 * Provides an abstract fragment base for share-cast child views. It keeps a margin view's top and
 * bottom margins in step with the engine's main view and relays share layout mode changes.
 * Subclasses supply initView, initData and setViewFirst. initViews calls initView and then picks
 * the margin view, and onViewCreated passes the view lifecycle owner to initData. The first
 * onResume of each view instance copies the margins from the main view and then calls
 * setViewFirst. onCreate registers this view as the callback of a PhoneShareLayoutViewModel, and
 * onDestroy clears that model.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.childview

import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel

abstract class ShareCastChildBaseView : MeetingChildBaseView<IMeetingBodyViewCallBack>(),IMeetingBodyView,PhoneShareLayoutViewModel.ViewLayoutSelectedInterface {
    companion object{
        const val TAG = "ShareCastChildBaseView"
    }

    /**
     * The view whose margins setGridTopMargin changes; while it is null, margin updates are
     * skipped.
     */
    private var mMarginView: View? = null
    /**
     * Set by initMarginTop and by setGridTopMargin whenever a margin is actually applied; exposed
     * as a plain field to Java callers.
     */
    @JvmField
    var topMargin = 0
    /**
     * Set only in initMarginTop; setGridTopMargin reuses it as the bottom margin on every update.
     */
    @JvmField
    var bottomMargin = 0
    private var shareLayoutViewModel:PhoneShareLayoutViewModel? = null
    /**
     * Gates the one-time setup in onResume; onDestroyView resets it, so a recreated view runs that
     * setup again.
     */
    private var isFirstTimeOnResume = true

    private var bodyViewAnimator: ValueAnimator? = null


    abstract fun setViewFirst()

    override fun onDestroyView() {
        super.onDestroyView()
        isFirstTimeOnResume = true //清除对应的标志
    }

    override fun onResume() {
        super.onResume()
        if (isFirstTimeOnResume) {
            isFirstTimeOnResume = false
            // Runs before setViewFirst so the subclass can already read topMargin and
            // bottomMargin, even though the layout change itself is posted and applied later.
            initMarginTop()
            setViewFirst()
        }

    }

    private fun initMarginTop(){
        // If the engine or its main view is null, both margins fall back to 0.
        topMargin = mEngine?.mainView?.topMargin ?: 0
        bottomMargin = mEngine?.mainView?.bottomMargin ?: 0
        setGridTopMargin(topMargin)
    }

    override fun initViews(viewRoot: View?) {
        // initView runs first so that the subclass's views exist before findMarginView looks for
        // the margin view.
        initView(viewRoot)
        mMarginView = findMarginView(viewRoot)
    }

    /**
     * By default the whole root view takes the margins; subclasses override this to pick a child
     * view.
     */
    open fun findMarginView(viewRoot: View?) :View? {
        return viewRoot
    }

    override fun handleBack(): Boolean = false

    override fun onDestroy() {
        super.onDestroy()
        bodyViewAnimator?.cancel()
        shareLayoutViewModel?.clearData()
        shareLayoutViewModel = null
    }

    override fun isAsidePanelOpened(): Boolean {
        return false
    }

    override fun setGridTopMargin(marginTop: Int) {
        Log.d(TAG, "setGridTopMargin() called with: marginTop = [${marginTop}] marginBottom = ${bottomMargin}")
        if (mMarginView == null) {
            return
        }
        // The layout params check and change run in a posted Runnable, so they happen on the
        // view's UI thread after the current pass, not at call time.
        mMarginView?.post(object : Runnable {
            override fun run() {
                if (mMarginView?.layoutParams !is ViewGroup.MarginLayoutParams) {
                    return
                }
                val layoutParams: ViewGroup.MarginLayoutParams = mMarginView?.layoutParams as ViewGroup.MarginLayoutParams
                // Params are reassigned only when either margin differs. For example, with current
                // margins 0/0, marginTop 120 and bottomMargin 0, the call becomes setMargins(0,
                // 120, 0, 0).
                if (layoutParams.topMargin != marginTop || layoutParams.bottomMargin != bottomMargin) {
                    // In full screen the margins and the topMargin field are both left unchanged.
                    if (mEngine == null || !mEngine!!.isFullScreen) {
                        topMargin = marginTop
                        val layoutParam : ViewGroup.MarginLayoutParams = mMarginView?.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParam.setMargins(0, marginTop, 0, bottomMargin)
                        mMarginView?.layoutParams = layoutParam
                    }
                }
            }
        })
    }

    override fun portraitViewLayout(model: PhoneShareLayoutViewModel.ViewAction) {}

    override fun landLayoutMode(model: PhoneShareLayoutViewModel.ViewAction) {}

    open fun needShowSelfBottom() :Boolean {
        return false
    }

    override fun setApplyTips(count: Int) {}
    override fun setSpeakApplyTips(count: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(shareLayoutViewModel == null) {
            // If the main view is not a Fragment, null is passed as the fragment argument.
            val fragment = if (mEngine?.mainView is Fragment) mEngine?.mainView as Fragment else null
            shareLayoutViewModel = PhoneShareLayoutViewModel.createObserverViewModel(fragment, this, this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData(viewLifecycleOwner)
    }

    abstract fun initView(rootView: View?)

    abstract fun initData(lifecycleOwner: LifecycleOwner)

    fun hasMeetingDoc():Boolean{
        return meetingData?.hasMeetingShareFile() ?: false
    }

    fun hasScreenShare():Boolean{
        return meetingData?.hasMeetingShareScreen() ?: false
    }

    override fun enterContentShareItem() {
    }

    override fun updateListItemRenderMode(agoraId: Int) {
    }

    /**
     * Reads false while no layout view model exists.
     */
    val isLandShareLayoutMode: Boolean
        get() = shareLayoutViewModel?.isLandLayoutMode() ?: false

    val isPortraitLayoutMode: Boolean
        get() = shareLayoutViewModel?.isPortraitLayoutMode() ?: false

    /**
     * Land mode switches to portrait and portrait to land; if neither mode is set, nothing is
     * posted.
     */
    fun changeShareLayoutMode(){
        if (isLandShareLayoutMode) {
            postShareLayoutMode(PhoneShareLayoutViewModel.PORTRAIT_MODE)
        } else if (isPortraitLayoutMode) {
            postShareLayoutMode(PhoneShareLayoutViewModel.LAND_MODE)
        }
    }

    fun postShareLayoutMode(mode:Int){
        shareLayoutViewModel?.postValue(mode)
    }

    override fun getRecycleViewValidateRect(): Rect? {
        return Rect()
    }

    override fun handleEvent(event: String?, params: MutableMap<String, Any>?) {

    }

    override fun setListener() {

    }

    override fun setUA(ua: String?) {
    }

    override fun showMeetingView() {
    }

    override fun hideMeetingView() {
    }

    override fun doFullscreenHandler() {
    }

    override fun shareBarVisibleChange(isShow: Boolean) {
    }
}
