/*
 * Holds two process-wide mutable flags, both false until code assigns them.
 */
package cn.norvavio.yun.meeting.common

object CommonApp {
    var isPrivatization = false
    var isBridge = false
}
