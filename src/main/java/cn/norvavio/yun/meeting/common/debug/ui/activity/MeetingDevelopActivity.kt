/*
 * Hosts the developer settings screen around a navigation host fragment. actionStart passes the
 * in-meeting flag as an intent extra, and onCreate reads it back and forwards it to the view model
 * before inflating the layout. The first onStart wires the action bar to the nav controller,
 * tracks whether the start destination is showing, and subscribes to the developer switch so that
 * turning it off finishes the screen. That tracked flag decides in onOptionsItemSelected whether
 * Home leaves the activity; onSupportNavigateUp pops the navigation back stack.
 */
package cn.norvavio.yun.meeting.common.debug.ui.activity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopViewModel
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingsdk.R

/**
 * 开发者设置宿主Activity
 */
class MeetingDevelopActivity : androidx.appcompat.app.AppCompatActivity() {


    companion object {
        private const val EXTRA_IS_IN_MEETING = "extra_is_in_meeting"

        /**
         * 从Application启动时需要加上FLAG_ACTIVITY_NEW_TASK
         * */
        @JvmStatic
        fun actionStart(context: Context?, isInMeeting: Boolean) {
            val intent = Intent(context, MeetingDevelopActivity::class.java)
            // An Application context has no task of its own to start into, so NEW_TASK is added;
            // an Activity context starts into its current task.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra(EXTRA_IS_IN_MEETING, isInMeeting);
            // A null context still builds the intent, but the safe call skips the launch.
            context?.startActivity(intent)
        }
    }

    /**
     * Set by the destination listener registered in onStart and read by onOptionsItemSelected;
     * false until the first destination change.
     */
    private var isCurrentDestinationStart = false

    private var isInMeeting = false

    private val devViewModel by viewModels<DevelopViewModel>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("MeetingDevelopActivity, onCreate()")
        intent?.let {
            // A missing extra reads as false, and that value is still forwarded, so the view model
            // always receives a flag before the layout is inflated.
            isInMeeting = it.getBooleanExtra(EXTRA_IS_IN_MEETING, false)
            devViewModel.isInMeeting(isInMeeting)
        }
        // This layout must contain dev_nav_host_fragment, because onStart and onSupportNavigateUp
        // look up the nav controller by that id.
        setContentView(R.layout.meetingcommon_activity_meeting_develop)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {// 点击了返回按钮
            // Only at the start destination does Home close the screen. Other destinations fall
            // through to the default handling.
            if (isCurrentDestinationStart) {
     
                ToastUtil.showCenterToast("退出开发者调试页面")
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Built once in onStart; onSupportNavigateUp reads it, so it must not run before the first
     * onStart.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * 顶部箭头返回按钮及标题栏配置
     */
    override fun onStart() {
        super.onStart()
        // onStart repeats after every return to the foreground; this guard keeps the listener and
        // the observer from being registered more than once.
        if (::appBarConfiguration.isInitialized) return
        //顶部箭头返回按钮及标题栏配置
        val navController = findNavController(R.id.dev_nav_host_fragment)
        // The graph's start destination is treated as top level. The fallback returning false
        // makes navigateUp report failure when there is nothing to pop.
        appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            isCurrentDestinationStart =
                destination == controller.graph.findNode(controller.graph.startDestination)
            // Enables the arrow even at the start destination, where Up cannot pop, so tapping it
            // reaches the finish branch in onOptionsItemSelected.
            if (isCurrentDestinationStart) {
                supportActionBar?.let {
                    it.setDisplayHomeAsUpEnabled(true)
                }
            }
        }

        //监听开发者开关，关闭后退出页面
        DevelopDataHelper.getInstance().observeDeveloperEnable(this){ enable ->
            if(enable.not()){
                // Fires at whichever destination is showing, not only the start one.
                finish()
            }
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.dev_nav_host_fragment)
        // navigateUp pops one level; when it cannot, the super call decides the result.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp()
    }

}
