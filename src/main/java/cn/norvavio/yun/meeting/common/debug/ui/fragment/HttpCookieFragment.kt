/*
 * Shows, as plain text, the cookies held by the shared MeetingCommonHttpManager. The text is read
 * once, while the view is created, so later cookie changes appear only when the view is recreated.
 */
package cn.norvavio.yun.meeting.common.debug.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager
import cn.norvavio.yun.meetingsdk.R

class HttpCookieFragment : Fragment() {

    private lateinit var textview: TextView
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.meetingcommon_fragment_http_config, container, false)
        textview = view.findViewById(R.id.tv_cookie_info)
        loadCookieInfo()
        return view
    }

    private fun getCookieStr(): String {
        val sb = StringBuilder()
        val instance = MeetingCommonHttpManager.getInstance()
        // If the manager, its cookieManager or its cookies are null, nothing is appended and the
        // view shows an empty string.
        instance?.cookieManager?.let {
            it.cookies?.let { cookies ->
                sb.append(cookies)
            }
        }
        return sb.toString()
    }

    private fun loadCookieInfo() {
        textview.text = getCookieStr()
    }
}
