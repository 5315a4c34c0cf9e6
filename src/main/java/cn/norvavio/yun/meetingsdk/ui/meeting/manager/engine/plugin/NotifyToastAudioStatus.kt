/*
 * Holds a user's agora id and name, and a flag for an audio fallback or recovery event, with a
 * readable toString for logs.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

/**
 * 音频 fallback / 音频恢复等事件对数据
 */
class NotifyToastAudioStatus(
    val agoraId: Int,
    val name: String,
    val isFallbackOrRecover: Boolean
) {
    override fun toString(): String {
        return "NotifyToastAudioStatus(agoraId=$agoraId, name='$name', isFallbackOrRecover=$isFallbackOrRecover)"
    }
}
