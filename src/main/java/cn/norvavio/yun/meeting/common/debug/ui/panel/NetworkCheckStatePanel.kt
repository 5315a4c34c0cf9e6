/*
 * Shows the local user's uplink and downlink network quality in a floating debug panel anchored to
 * the end edge. onNetworkQuality receives a quality report per uid and keeps only those for the
 * local user. It formats each number with its label from getNetworkQualityDesc and posts the text
 * to the TextView set up in onCreateView.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingsdk.R

/**
 * 网络质量监测
 */
class NetworkCheckStatePanel(context: Context, windowManager: WindowManager) : BaseDebugPanel(
    context, windowManager
) {

    companion object {
        const val TAG = "NetworkCheckStatePanel"
    }

    private var tvNetworkInfo: TextView? = null

    /**
     * Values outside 1..6, including 0, map to "QUALITY_UNKNOWN".
     */
    private fun getNetworkQualityDesc(quality: Int): String {
        val desc = when (quality) {
            1 -> "QUALITY_EXCELLENT"
            2 -> "QUALITY_GOOD"
            3 -> "QUALITY_POOR"
            4 -> "QUALITY_BAD"
            5 -> "QUALITY_VBAD"
            6 -> "QUALITY_DOWN"
            else -> "QUALITY_UNKNOWN"
        }
        return desc
    }

    override fun onCreateView(context: Context): View? {
        val inflate = LayoutInflater.from(context).inflate(R.layout.meetingcommon_layout_network_info_panel, null)
        tvNetworkInfo = inflate.findViewById(R.id.tv_network_info)
        return inflate
    }

    override fun onLayoutParam(): WindowManager.LayoutParams {
        val layoutParam = WindowManager.LayoutParams()
        layoutParam.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParam.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParam.gravity = Gravity.END
        return layoutParam
    }

    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        // A report for uid 0 is treated as local, as is one matching the local uid. Reports for
        // other users are ignored, so the panel keeps the last local values.
        if (uid == 0 || DataEngine.dataHelper.getLocalAgoraUid() == uid) {
            val sb = StringBuilder()
            // For tx 2 and rx 4 the text is "txQuality(上行): 2 QUALITY_GOOD\nrxQuality(下行):4
            // QUALITY_BAD".
            sb.append("txQuality(上行): ").append(txQuality).append(" ")
                .append(getNetworkQualityDesc(txQuality))
                .append("\n")
            sb.append("rxQuality(下行):").append(rxQuality).append(" ")
                .append(getNetworkQualityDesc(rxQuality))
            // Posting lets this method be called off the UI thread. Nothing is shown if the view
            // has not been created yet.
            tvNetworkInfo?.let { textView ->
                textView.post { textView.text = sb.toString() }
            }
        }
    }
}
