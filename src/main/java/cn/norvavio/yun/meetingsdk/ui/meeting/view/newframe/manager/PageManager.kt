package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager

import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.bean.TabBean
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.ITabControlChildView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.IViewPagerCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.MeetingViewPageChildView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPChatPanelFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPControlFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPMeetingInfoPanelFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPMeetingUserFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPShareContentFragment
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.UnReadNumViewModel

class PageManager(val engine: IMeetingEngine, val meetingViewManager: MeetingViewManager) : ITabControlChildView, IViewPagerCallBack {
    companion object {
        const val TAG = "PageManager"

        //每个界面对应的唯一编号，用于区分不同界面tab
        const val MEETING_USER_FRAGMENT = 1003
        const val SHARE_CONTENT_FRAGMENT = 1004
        const val CONTROL_FRAGMENT = 1002
        const val CHAT_FRAGMENT = 1005
        const val MEETING_INFO_FRAGMENT = 1001

        private const val ID = "id"
        private const val NAME = "name"

        private const val BASE_VALUE = 1000
        private val fragmentConstantMap = mapOf(
            //用户列表
            MEETING_USER_FRAGMENT to mapOf(
                ID to 1,
                NAME to "\u793a\u4f8b\u5e94\u7528"
            ),
            //共享列表
            SHARE_CONTENT_FRAGMENT to mapOf(
                ID to 2,
                NAME to "\u5171\u4eab"
            ),
            //管控
            CONTROL_FRAGMENT to mapOf(
                ID to 3,
                NAME to "\u7ba1\u63a7"
            ),
            //聊天
            CHAT_FRAGMENT to mapOf(
                ID to 4,
                NAME to "\u804a\u5929"
            ),
            //更多
            MEETING_INFO_FRAGMENT to mapOf(
                ID to 5,
                NAME to "\u66f4\u591a"
            )
        )
    }

    private var unReadNumViewModel: UnReadNumViewModel? = null
    private val titles = mutableListOf<TabFragmentNode<*>>()

    private val meetingData: MeetingDataBase
    private var selected: TabFragmentNode<*>? = null

    init {
        val lifecycleOwner: Fragment? = engine.mainView as? Fragment
        lifecycleOwner?.let {
            unReadNumViewModel = ViewModelProvider(it, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return UnReadNumViewModel(engine, this@PageManager) as T
                }
            }).get(UnReadNumViewModel::class.java)
            unReadNumViewModel?.observeData(it)
        }

        meetingData = engine.meetingData

        //初始化
        generateTabFragmentNode(MEETING_USER_FRAGMENT, engine)?.let {
            selected = it
            titles.add(it)
        }
        generateTabFragmentNode(SHARE_CONTENT_FRAGMENT, engine)?.let {
            titles.add(it)
        }
        generateTabFragmentNode(MEETING_INFO_FRAGMENT, engine)?.let {
            titles.add(it)
        }

        DataEngine.dataHelper.observeMeetingInfo(lifecycleOwner, {
            tabListChanged(CHAT_FRAGMENT)
            initYunRecordView(DataEngine.dataHelper.getYunRecordInfoBusValue())
        })
        DataEngine.dataHelper.observeCombUserList(lifecycleOwner, {
            if (it?.data is BaseUserBus.SimpleUser) {
                //host变更，且需要更新界面
                if (TextUtils.equals("host.change", it.event) && (it as? BaseUserBus)?.uniqueIdChanged == true) {
                    tabListChanged(CONTROL_FRAGMENT)
                }
            }
        })
        DataEngine.dataHelper.observeHost(lifecycleOwner, {
            if (it?.data is BaseUserBus.SimpleUser) {
                //host变更，且需要更新界面
                if (TextUtils.equals("host.change", it.event) && it.uniqueIdChanged) {
                    tabListChanged(CONTROL_FRAGMENT)
                }
            }
        })
        DataEngine.dataHelper.observeSpeaker(lifecycleOwner, {
            if (it?.data is BaseUserBus.SimpleUser) {
                //speaker变更，且需要更新界面
                if (TextUtils.equals("speaker.change", it.event) && it.uniqueIdChanged) {
                    tabListChanged(CONTROL_FRAGMENT)
                }
            }
        })
        DataEngine.dataHelper.observeYunRecordInfo(lifecycleOwner, {
            initYunRecordView(it)
        })
    }

    internal fun initYunRecordView(yunRecordInfoBus: YunRecordInfoBus?) {
    }

    //每个tab对应的fragment编号信息
    abstract class TabFragmentNode<T>(
        val title: String = "",
        val id: Int = -1,
        val code: Int = -1,
        var fragmentClass: Class<T>? = null,
        var fragmentInstance: MeetingViewPageChildView<*>? = null,
        var unReadNum: Int = -1,
        var titleSubName: String = ""
    ) where T : MeetingViewPageChildView<*> {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TabFragmentNode<*>

            if (id != other.id) return false
            if (fragmentClass != other.fragmentClass) return false

            return true
        }

        override fun toString(): String {
            return "TabFragmentNode(title='$title', id=$id, code=$code, fragmentClass=$fragmentClass)"
        }

        abstract fun getInstance(): MeetingViewPageChildView<*>?
    }

    fun needScrollUnSensible(fragmentCode: Int): Boolean {
        return when (fragmentCode) {
            MEETING_USER_FRAGMENT, CHAT_FRAGMENT -> true
            else -> false
        }
    }

    /**
     * 获取对应的选中位置position，如果没有找到则默认使用第一个
     */
    internal fun getSelectPosition(): Int {
        titles.forEachIndexed { index, tabFragmentNode ->
            val selectedNode = selected
            if (selectedNode != null && tabFragmentNode.code == selectedNode.code) {
                return index
            }
        }
        return 0
    }

    /**
     * 根据条件添加或移除对应的tab，列表有变化时返回true
     */
    private fun handlePageVisible(code: Int, expression: () -> Boolean): Boolean {
        if (expression()) {
            titles.find { it.code == code } ?: run {
                generateTabFragmentNode(code, engine)?.let {
                    titles.add(it)
                }
                //排序
                titles.sortWith { o1, o2 ->
                    val compare = (o1.id) - (o2.id)
                    if ((o1.id) != (o2.id)) {
                        compare
                    } else
                        o1.title.compareTo(o2.title)
                }
                return true
            }
        } else {
            titles.forEach {
                if (it.code == code) {
                    titles.remove(it)
                    return true
                }
            }
        }
        return false
    }

    internal fun handleTabList(fragmentCode: Int): Boolean {
        return when (fragmentCode) {
            //处理管控相关
            CONTROL_FRAGMENT -> {
                handlePageVisible(fragmentCode) {
                    !meetingData.isHost() && meetingData.isHavePermissionControl()
                }
            }
            //处理聊天相关
            CHAT_FRAGMENT -> {
                handlePageVisible(fragmentCode) {
                    !meetingData.isForbidWord() && !meetingData.isWatchLive()
                }
            }
            else -> {
                false
            }
        }
    }

    /**
     * 是否跳过特定界面
     */
    internal fun justSkip(meetingChildView: IMeetingChildView, fromTag: String): Boolean {
        return meetingChildView is MeetingChildBaseView<*> && meetingChildView.viewTag == fromTag
    }

    private inner class TabListChangedRunnable(private val code: Int) : Runnable {
        override fun run() {
            if (!handleTabList(code)) {
                //不需要刷新，则直接return
                return
            }
            titles.forEach {
                Log.d(TAG, "$code => {${it.code}, ${it.title}, ${it.titleSubName}, ${it.unReadNum}, ${it.id}, ${it.fragmentInstance}}")
            }
            run {
                meetingViewManager.meetingChildViews?.forEach {
                    if (it is ITabControlChildView) {
                        try {
                            it.tabListChanged(code)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.e(TAG, e.message)
                        }
                    }
                }
            }
        }
    }

    private inner class FooterVisibleChangeRunnable : Runnable {
        override fun run() {
            meetingViewManager.meetingChildViews?.forEach {
                if (it is ITabControlChildView) {
                    try {
                        it.notifyFooterViewVisibleChange()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e(TAG, e.message)
                    }
                }
            }
        }
    }

    override fun tabListChanged(code: Int) {
        ThreadManager.getInstance().runOnUi(TabListChangedRunnable(code))
    }

    private fun generateTabFragmentNode(fragmentCode: Int, engine: IMeetingEngine): TabFragmentNode<*>? {
        val id = (fragmentConstantMap[fragmentCode]?.get(ID) ?: -1) as Int
        val name = (fragmentConstantMap[fragmentCode]?.get(NAME) ?: "") as String
        val fragmentNode: TabFragmentNode<*>? = when (fragmentCode) {
            MEETING_INFO_FRAGMENT -> object : TabFragmentNode<VPMeetingInfoPanelFragment>(
                title = name,
                id = id,
                code = fragmentCode,
                fragmentClass = VPMeetingInfoPanelFragment::class.java,
                fragmentInstance = null
            ) {
                override fun getInstance(): MeetingViewPageChildView<*>? {
                    if (fragmentInstance == null) {
                        fragmentInstance = VPMeetingInfoPanelFragment(engine)
                    }
                    fragmentInstance?.setMeetingEngine(engine)
                    fragmentInstance?.viewPagerCallback = this@PageManager
                    return fragmentInstance
                }
            }

            CONTROL_FRAGMENT -> object : TabFragmentNode<VPControlFragment>(
                title = name,
                id = id,
                code = fragmentCode,
                fragmentClass = VPControlFragment::class.java,
                fragmentInstance = null
            ) {
                override fun getInstance(): MeetingViewPageChildView<*>? {
                    if (fragmentInstance == null) {
                        fragmentInstance = VPControlFragment(engine)
                    }
                    fragmentInstance?.setMeetingEngine(engine)
                    fragmentInstance?.viewPagerCallback = this@PageManager
                    return fragmentInstance
                }
            }

            MEETING_USER_FRAGMENT -> object : TabFragmentNode<VPMeetingUserFragment>(
                title = name,
                id = id,
                code = fragmentCode,
                fragmentClass = VPMeetingUserFragment::class.java,
                fragmentInstance = null
            ) {
                override fun getInstance(): MeetingViewPageChildView<*>? {
                    if (fragmentInstance == null) {
                        fragmentInstance = VPMeetingUserFragment(engine)
                    }
                    fragmentInstance?.setMeetingEngine(engine)
                    fragmentInstance?.viewPagerCallback = this@PageManager
                    return fragmentInstance
                }
            }

            SHARE_CONTENT_FRAGMENT -> object : TabFragmentNode<VPShareContentFragment>(
                title = name,
                id = id,
                code = fragmentCode,
                fragmentClass = VPShareContentFragment::class.java,
                fragmentInstance = null
            ) {
                override fun getInstance(): MeetingViewPageChildView<*>? {
                    if (fragmentInstance == null) {
                        fragmentInstance = VPShareContentFragment(engine)
                    }
                    fragmentInstance?.setMeetingEngine(engine)
                    fragmentInstance?.viewPagerCallback = this@PageManager
                    return fragmentInstance
                }
            }

            CHAT_FRAGMENT -> object : TabFragmentNode<VPChatPanelFragment>(
                title = name,
                id = id,
                code = fragmentCode,
                fragmentClass = VPChatPanelFragment::class.java,
                fragmentInstance = null
            ) {
                override fun getInstance(): MeetingViewPageChildView<*>? {
                    if (fragmentInstance == null) {
                        fragmentInstance = VPChatPanelFragment(engine)
                    }
                    fragmentInstance?.setMeetingEngine(engine)
                    fragmentInstance?.viewPagerCallback = this@PageManager
                    return fragmentInstance
                }
            }
            else -> null
        }
        return fragmentNode
    }

    /**
     * UI修改需要在UI线程里完成
     */
    override fun notifyFooterViewVisibleChange() {
        ThreadManager.getInstance().runOnUi(FooterVisibleChangeRunnable())
    }

    /**
     * 需要在UI线程代执行
     */
    override fun onPageScrolled(fromTag: String, position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        ThreadManager.getInstance().runOnUi {
            Log.d(TAG, "onPageScrolled($position, $positionOffset, $positionOffsetPixels)")
            meetingViewManager.meetingChildViews?.forEach {
                // 跳过事件来源界面
                if (!justSkip(it, fromTag) && it is ITabControlChildView) {
                    try {
                        it.onPageScrolled(fromTag, position, positionOffset, positionOffsetPixels)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e(TAG, e.message)
                    }
                }
            }
        }
    }

    /**
     * 主要作用
     * 1. 进行对应的逻辑处理，界面处理
     * 2. 对每个子界面回调selected事件
     */
    override fun pageSelected(fromTag: String, position: Int, title: String?, extra: Any?) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "pageSelected($fromTag, $position, $title)")
            // 将界面切到指定位置
            selected = titles[position]

            //回调每个界面事件
            meetingViewManager.meetingChildViews?.forEach {
                if (!justSkip(it, fromTag) && it is ITabControlChildView) {
                    try {
                        it.pageSelected(fromTag, position, title, extra)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e(TAG, e.message)
                    }
                }
            }
        }
    }

    override fun tabUnreadNumUpdate(fromTag: String, code: Int, num: Int) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "tabUnreadNumUpdate($code.$num)")

            //更新对应的tab的num
            getTabFragmentList().forEach {
                if (code == it.code) {
                    it.unReadNum = num
                }
            }
            //回调每个界面事件
            meetingViewManager.meetingChildViews?.forEach {
                if (it is ITabControlChildView) {
                    try {
                        it.tabUnreadNumUpdate(fromTag, code, num)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        LogUtil.e(TAG, e.message)
                    }
                }
            }
        }
    }

    override fun updateSubTitle(fromTag: String?, code: Int, subTitle: String?, color: Int) {
        for (titleBean in getTabFragmentList()) {
            if (titleBean.code == code) {
                titleBean.titleSubName = subTitle ?: ""
                if (meetingViewManager.getMeetingTopView() is ITabControlChildView) {
                    (meetingViewManager.getMeetingTopView() as ITabControlChildView).updateSubTitle(fromTag, code, subTitle, color)
                }
            }
        }
    }

    override fun viewpagerItemNeedShowBottom(code: Int): Boolean {
        Log.d(TAG, "viewpagerItemNeedShowBottom($code)")
        getTabFragmentList().forEach {
            if (it.code == code && it.fragmentInstance?.needShowSelfBottom() == true) {
                return true
            }
        }
        return false
    }

    fun getSelectItem(): TabFragmentNode<*>? {
        return this.selected
    }

    /**
     * 直接返回titles列表
     */
    fun getTabFragmentList(): List<TabFragmentNode<*>> {
        return this.titles
    }

    fun getTabList(): List<TabBean> {
        val titleBeans = mutableListOf<TabBean>()
        getTabFragmentList().forEach {
            val bean = TabBean(it.id, it.title)
            bean.code = it.code
            bean.titleName = it.title
            bean.titleRedNum = it.unReadNum
            bean.titleSubName = it.titleSubName
            titleBeans.add(bean)
        }
        return titleBeans
    }

    override fun getPageManager(): PageManager {
        return this
    }
}
