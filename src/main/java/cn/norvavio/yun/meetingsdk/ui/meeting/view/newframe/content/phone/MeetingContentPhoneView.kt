/*
 * Hosts the meeting's content tabs for the phone layout in a ViewPager2, with one page per tab
 * node taken from the page manager. Page changes travel in both directions: user swipes are
 * reported to the page manager under this view's tag, and selections from elsewhere arrive through
 * pageSelected or a SetCurrentPager event. After each selection the pager's touch slop is raised
 * or restored on a background task, depending on the selected tab. Meeting events, fullscreen
 * changes, document-share callbacks and back presses are passed on to the fragment instance of
 * each tab node. Swiping is turned off while content is fullscreen or the share layout is in
 * landscape mode, and turned back on by showMeetingView or portraitViewLayout.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content.phone

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.norvavio.yun.meetingbase.MeetingHandler
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.bean.eventbus.SetCurrentPager
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.DocShareCallback
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.FullScreenInterface
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content.MeetingContentBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content.tool.ViewTool
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the share-layout view model's interface, so the view model created in onCreate can
 * call landLayoutMode and portraitViewLayout here.
 */
class MeetingContentPhoneView : MeetingContentBaseView(),
    PhoneShareLayoutViewModel.ViewLayoutSelectedInterface {
    private var mRootView: View? = null

    /**
     * Slop applied when the page manager says the selected tab's code needs insensitive scrolling,
     * so a longer drag is needed before the pager takes over the gesture.
     */
    private val unSensibleTouchSlop = 100
    /**
     * Stays 44 until the background read started in initViews returns. A page selected before then
     * restores 44, and a null result makes the `o!!` below throw.
     */
    private var originalTouchSlop = 44
    /**
     * Internal so the nested HandlePageSelectedTask can reach the pager.
     */
    internal var viewPager: ViewPager2? = null
    private var mCallback: IWebMeetingCallback? = null
    private var mFragmentCallback: IFragmentCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.meetingsdk_meeting_newframe_content
    }

    /**
     * Adapter positions index into this list and node codes serve as item ids. The broadcast
     * methods below also walk it, so it must match what the adapter shows.
     */
    private val tabFragmentNodes: MutableList<PageManager.TabFragmentNode<*>> = mutableListOf()
    private var shareLayoutViewModel: PhoneShareLayoutViewModel? = null
    companion object{
        private const val TAG = "MeetingContentPhoneView"
    }

    override fun initViews(view: View) {
        mRootView = view.findViewById(R.id.fl_root_view)
        viewPager = view.findViewById(R.id.vp2_body_viewpager)
        // Keeps one created page on each side of the current one.
        viewPager?.offscreenPageLimit = 1
        // The current slop is read off the main thread, and the UI-thread callback stores it as
        // the value to restore later.
        ThreadManager.getInstance()
            .execute(object : ThreadManager.Task<Int> {
                override fun execute(): Int {
                    return ViewTool.getViewPagerSlop(viewPager)
                }
            }, object : ThreadManager.UiTaskCallback<Int> {
                override fun callback(o: Int?) {
                    originalTouchSlop = o!!
                }
            })
        // The adapter must exist before refreshData, which reads its item count and ids.
        initAdapter()
        refreshData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sdkApp = MeetingSDKApp.getInstance()
        mCallback = sdkApp.clientCallback
        mFragmentCallback = sdkApp.fragmentCallback
    }

    /**
     * Handles user-driven page changes: it tells the page manager which position this view now
     * shows, then updates the slop.
     */
    private val onPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            pageManager?.pageSelected(mViewTag, position, null, null)
            handlePageSelected(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            pageManager?.onPageScrolled(mViewTag, position, positionOffset, positionOffsetPixels)
        }
    }

    override fun setListener() {
        viewPager?.registerOnPageChangeCallback(onPageChangeCallback)
    }

    /**
     * Fragments not yet created have no instance and are skipped by the safe call.
     */
    override fun notifyEvent(eventType: Int, o: Any?) {
        super.notifyEvent(eventType, o)
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.notifyEvent(eventType, o)
        }
    }

    override fun pageSelected(fromTag: String, position: Int, title: String?, o: Any?) {
        // The callback is detached around setCurrentItem so a selection that came from the page
        // manager is not echoed back to it. handlePageSelected is then called directly to keep the
        // slop update. Nothing happens if the pager is already on that position.
        if (viewPager != null && viewPager!!.currentItem != position) {
            Log.d(TAG,"pageSelected fromTag $fromTag selectPos $position")
            viewPager!!.unregisterOnPageChangeCallback(onPageChangeCallback)
            viewPager!!.setCurrentItem(position, false)
            handlePageSelected(position)
            viewPager!!.registerOnPageChangeCallback(onPageChangeCallback)
        }
    }

    /**
     * returnCode is a pager position, and an index outside the list throws. Example: if the node's
     * code needs insensitive scrolling the slop becomes 100, otherwise it becomes the stored
     * original, such as 44.
     */
    private fun handlePageSelected(returnCode: Int) {
        val node = tabFragmentNodes[returnCode]
        if (node != null) {
            val needScrollUnSensible = pageManager?.needScrollUnSensible(node.code)
            val slop = if (needScrollUnSensible == true) {
                unSensibleTouchSlop
            } else {
                originalTouchSlop
            }
            ThreadManager.getInstance()
                .execute(
                        MeetingContentPhoneView.HandlePageSelectedTask(slop, this),
                        "handlePageSelected"
                )
        }
    }

    /**
     * Reads the pager when the task runs, not when it is created, so it applies the slop to
     * whatever pager the view holds at that time.
     */
    private class HandlePageSelectedTask(private val selected: Int,private val wrf : MeetingContentPhoneView):
            ThreadManager.Task<Any?> {
        override fun execute(): Any? {
            ViewTool.setViewPagerSlopSensible(wrf.viewPager, selected)
            return null
        }

    }
    /**
     * The list is refreshed only when a page manager exists. The adapter is built only once, so
     * later calls just refresh the list and the caller must notify the adapter.
     */
    private fun initAdapter(){
        pageManager?.let {
            tabFragmentNodes.clear()
            tabFragmentNodes.addAll(it.getTabFragmentList())
        }
        if(viewPager?.adapter == null) {
            viewPager?.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int {
                    return tabFragmentNodes.size
                }

                override fun createFragment(position: Int): Fragment {
                    val node = tabFragmentNodes[position]
                    // Falls back to an empty Fragment when the node returns no instance.
                    return node?.getInstance() ?: Fragment()
                }

                // Ids come from node codes, so FragmentStateAdapter keeps each fragment's saved
                // state tied to its tab even when tabs are reordered.
                override fun getItemId(position: Int): Long {
                    val node = tabFragmentNodes[position]
                    return node.code.toLong()
                }

                // Must agree with getItemId; when a code leaves the list, the fragment stored for
                // it is dropped.
                override fun containsItem(itemId: Long): Boolean {
                    return tabFragmentNodes.any { it.code.toLong() == itemId }
                }

            }
        }
    }

    override fun tabListChanged(reason: Int) {
        super.tabListChanged(reason)
        // Skipped until the view exists and the fragment is attached, because initViews will build
        // the list and adapter then.
        if(view == null || !isAdded){
            return
        }
        initAdapter()
        viewPager?.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)

        val fragment = (mEngine?.mainView as? Fragment)
        // The view model is created once, and only when the engine's main view is a Fragment.
        if(shareLayoutViewModel == null && fragment != null){
            val viewModel = PhoneShareLayoutViewModel.createObserverViewModel(fragment, this, this)
            shareLayoutViewModel = viewModel
        }
    }

    private fun refreshData() {
        // 选中item
        val selectItem = pageManager.getSelectItem()
        var index = 0
        if (selectItem != null) {
            val itemCount = viewPager?.adapter?.itemCount ?: 0
            index = -1
            //根据selectItem.code获取要选中的位置
            for (i in 0 until itemCount) {
                val itemId = viewPager?.adapter?.getItemId(i)
                if (itemId != null && itemId.toInt() == selectItem.code) {
                    index = i
                    break
                }
            }
        }
        viewPager?.adapter?.apply {
            // Rebinds every page so they reflect the refreshed list.
            notifyItemRangeChanged(0, itemCount)
            if (index >= 0) {
                // Goes through pageSelected, which skips the switch when the pager is already at
                // that index.
                pageSelected(mViewTag, index, null, null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        shareLayoutViewModel = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. The pager callback stays attached, so onPageSelected reports the
     * change to the page manager. If several nodes share the code, the last matching index wins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setCurrentPagerEvent(setCurrentPager: SetCurrentPager?) {
        setCurrentPager?.let {
            val code = setCurrentPager.code
            tabFragmentNodes.forEachIndexed { index, tab ->
                if (tab.code == code) {
                    viewPager?.currentItem = index
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 全屏控制 start
    ///////////////////////////////////////////////////////////////////////////
    override fun docFullscreen(enable: Boolean) {
        //是否是手机横竖屏布局模式
        if(shareLayoutViewModel != null && shareLayoutViewModel!!.isLandLayoutMode()){
            // In landscape share layout swiping is always off; otherwise it is off only while the
            // document is fullscreen.
            viewPager?.isUserInputEnabled = false
        }else{
            viewPager?.isUserInputEnabled = !enable
        }
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let { fragment ->
                if (fragment is FullScreenInterface) {
                    fragment.docFullscreen(enable)
                }
            }
        }
    }

    override fun screenShareFullscreen(enable: Boolean) {
        // 屏幕共享不能左右滑动
        if(shareLayoutViewModel != null && shareLayoutViewModel!!.isLandLayoutMode()){
            viewPager?.isUserInputEnabled = false
        }else{
            viewPager?.isUserInputEnabled = !enable
        }
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let { fragment ->
                if (fragment is FullScreenInterface) {
                    fragment.screenShareFullscreen(enable)
                }
            }
        }
    }

    override fun videoFullscreen(enable: Boolean) {
        // Unlike the document and screen-share cases, this ignores landscape layout mode and only
        // follows enable.
        viewPager?.isUserInputEnabled = !enable
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let { fragment ->
                if (fragment is FullScreenInterface) {
                    fragment.videoFullscreen(enable)
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // 全屏控制 end
    ///////////////////////////////////////////////////////////////////////////

    override fun updateNetworkConnected(connected: Boolean) {
        // The methods from here to setGridTopMargin each pass the call on to every created tab
        // fragment, and some filter by the interface the fragment implements.
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.updateNetworkConnected(connected)
        }
    }

    override fun notifyLocalAudioVolumeChanged(volume: Int) {
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.notifyLocalAudioVolumeChanged(volume)
        }
    }

    override fun screenShareSwitchStatus(isSwitchOn: Boolean) {
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.screenShareSwitchStatus(isSwitchOn)
        }
    }

    override fun updateLocalShareScreenView() {
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.updateLocalShareScreenView()
        }
    }

    override fun setApplyTips(index: Int) {
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let {
                // Only fragments implementing IMeetingBodyView get the tip index.
                if (it is IMeetingBodyView) {
                    it.setApplyTips(index)
                }
            }
        }
    }

    override fun setSpeakApplyTips(index: Int) {
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let {
                if (it is IMeetingBodyView) {
                    it.setSpeakApplyTips(index)
                }
            }
        }
    }

    override fun notifyFileLoaded() {
        // The base class is notified before the DocShareCallback fragments.
        super.notifyFileLoaded()
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let { fragment ->
                if (fragment is DocShareCallback) {
                    fragment.notifyFileLoaded()
                }
            }
        }
    }

    override fun evaluateJavascript(js: String) {
        super.evaluateJavascript(js)
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let { fragment ->
                if (fragment is DocShareCallback) {
                    fragment.evaluateJavascript(js)
                }
            }
        }
    }

    override fun notifyFileDisplaySync(sync: Boolean) {
        super.notifyFileDisplaySync(sync)
        tabFragmentNodes.forEach {
            it?.fragmentInstance?.let { fragment ->
                if (fragment is DocShareCallback) {
                    fragment.notifyFileDisplaySync(sync)
                }
            }
        }
    }

    override fun onFragmentBackPressed(): Boolean {
        // Only resumed fragments are asked. Because of `||`, once one returns true the later ones
        // are not called. Example: with results [false, true, skipped], the method returns true.
        var back = false
        tabFragmentNodes.forEach {
            val fragment = it?.fragmentInstance
            val currentFragment = if(fragment?.isResumed == true) fragment else null
            back = back || (currentFragment?.onFragmentBackPressed() ?: false)
        }
        return back
    }

    override fun setGridTopMargin(height: Int) {
        tabFragmentNodes.forEach {
            val fragment = it?.fragmentInstance
            fragment?.setGridTopMargin(height)
        }
    }

    override fun landLayoutMode(model: PhoneShareLayoutViewModel.ViewAction) {
        // Stays off until showMeetingView or portraitViewLayout turns swiping back on.
        viewPager?.isUserInputEnabled = false
    }

    override fun showMeetingView() {
        super.showMeetingView()
        viewPager?.isUserInputEnabled = true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Jumping to the next page and back without animation re-selects the current page, and the
        // attached callback reports both moves. On the last page, ViewPager2 clamps the index, so
        // the first call leaves the page as it is. Exceptions are printed and swallowed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时先切到下一页再切回当前页，重新选中当前页
            try {
                if (viewPager != null) {
                    val currentItem = viewPager!!.currentItem
                    viewPager!!.setCurrentItem(currentItem + 1, false)
                    viewPager!!.setCurrentItem(currentItem, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun portraitViewLayout(model: PhoneShareLayoutViewModel.ViewAction) {
        // After 300 ms, swiping is enabled only if the engine reports it is not fullscreen. A null
        // engine makes the comparison false, so swiping stays off.
        MeetingHandler.postDelayed({
            val canScroll = mEngine?.isFullScreen == false
            viewPager?.isUserInputEnabled = canScroll
        }, 300)
    }

}
