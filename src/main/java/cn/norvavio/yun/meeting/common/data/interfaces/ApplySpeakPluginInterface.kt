package cn.norvavio.yun.meeting.common.data.interfaces

/**
 * Apply-to-speak plugin as other plugins reach it (service key "ApplySpeakPlugin").
 */
interface ApplySpeakPluginInterface {
    /** The meeting's mute control changed: the local apply state no longer holds. */
    fun onMuteControlChanged()

    /** The local user's role changed: the apply list seen so far no longer holds. */
    fun onHostRoleChanged()
}
