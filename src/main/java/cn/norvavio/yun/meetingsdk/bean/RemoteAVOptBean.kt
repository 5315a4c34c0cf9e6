package cn.norvavio.yun.meetingsdk.bean

/**
 * A host's switch of a member's microphone or camera ("opt_mic", "opt_camera"): the member's
 * user id, on or off, and whether to ask before turning it on.
 */
data class RemoteAVOptBean(
    val event: String?,
    val userID: String?,
    val on: Boolean,
    val needTip: Boolean
)
