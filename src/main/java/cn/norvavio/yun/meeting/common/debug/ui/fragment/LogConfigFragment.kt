/*
 * Shows the current SDK log configuration as text, followed by LogUtil's debug flag. The text is
 * rebuilt in onResume, so coming back from the log directory screen shows fresh values. The
 * options menu offers one route, to that log file directory screen.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils
import cn.norvavio.yun.meetingsdk.R

class LogConfigFragment : Fragment() {
    private lateinit var tvConfig: TextView

    private fun getLogConfigStr(): String {
        // Relies on the config object's own toString for the layout of the first part of the text.
        return MeetingSDKLogUtils.Config.getInstance(context).toString() +
                "\nLogUtil.isDebug():${LogUtil.isDebug()}"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view =
            inflater.inflate(R.layout.meetingcommon_fragment_log_config, container, false)
        tvConfig = view.findViewById(R.id.tv_log_config)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Refreshing here rather than in onCreateView updates the text on every return to this screen.
     */
    override fun onResume() {
        super.onResume()
        tvConfig.text = getLogConfigStr()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items from other contributors out of this screen's menu.
        menu.clear()
        inflater.inflate(R.menu.meetingcommon_log_menu_item, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_log_dir) {
            // The action must be defined from this destination in the navigation graph, or
            // navigate throws.
            findNavController().navigate(R.id.action_logConfigFragment_to_logFileDirFragment)
        }
        return super.onOptionsItemSelected(item)
    }
}
