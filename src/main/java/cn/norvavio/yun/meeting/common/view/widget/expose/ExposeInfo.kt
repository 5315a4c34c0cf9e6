/*
 * Wraps an ExposeReason passed with each expose or unexpose report.
 */
package cn.norvavio.yun.meeting.common.view.widget.expose

data class ExposeInfo(val reason: ExposeReason)
