/*
 * Holds the thresholds for monitoring a view's exposure; coverage defaults to 100.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

data class ExposeParam(
    var mItemExposePercentage: Int = 0,
    var mListCoveredPercentage: Int = 100
)
