/*
 * A list item for the multi-device view that holds a user's or device's name, role, audio, video
 * and permission flags, and its layout mode. Item identity depends only on userId.
 */
package cn.norvavio.yun.meetingsdk.multidevice.bean

import android.text.TextUtils

data class MultiDeviceListBean(
    var userId: String? = "",//列表项唯一标识,可能为用户id,可能是设备id
    var deviceId: String? = "",//设备id
    var isExpand: Boolean = true,//是否展开三端
    /**
     * 列表项类型
     */
    var type: Int = 0,
    var name: String? = "",//用户名称
    var isOwner: Boolean = false,//是否房间拥有人
    var isAudioAble: Boolean = true,//是否有声音
    var isAudioOwner: Boolean = false,//声音是否房间拥有人的(被邀请进来的)
    var isVideoAble: Boolean = true,//是否有视频
    var isVideoOwner: Boolean = false,//视频是否房间拥有人的(被邀请进来的)
    var layoutMode: Int = 0,//用哪种模式布局列表
    var isMicAble: Boolean = true,//是否有麦权限
    var isSpeakAble: Boolean = true,//是否有发言权限
) {
    /**
     * Only userId is compared, so items with the same userId but a different deviceId or different
     * flags are equal. TextUtils.equals treats two null ids as equal, which matches hashCode
     * returning 0 for null.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is MultiDeviceListBean) return false
        return TextUtils.equals(other.userId, userId)
    }

    override fun hashCode(): Int {
        return userId?.hashCode() ?: 0
    }
}
