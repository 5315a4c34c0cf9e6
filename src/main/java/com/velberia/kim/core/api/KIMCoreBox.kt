/*
 * Copies a BoxSnapshot into a serializable box with fixed Gson field names. boxType, name, pinned,
 * lastTime, unreadNum and extra are copied directly, lastReadTime takes the snapshot's createTime,
 * avatar starts null and isDeleted false. create turns a list of snapshots into boxes.
 */
package com.velberia.kim.core.api

import com.google.gson.annotations.SerializedName
import com.velberia.kim.core.sync.BoxSnapshot
import java.io.Serializable

/**
 * 用户盒子信息
 */
class KIMCoreBox(boxInfo: BoxSnapshot) : Serializable {
    /**
     * 盒子类型
     */
    @SerializedName("boxType")
    var boxType: Int = boxInfo.boxType
    /**
     * 头像地址
     */
    @SerializedName("avatar")
    var avatar: String? = null
    /**
     * 昵称
     */
    @SerializedName("name")
    var name: String? = boxInfo.boxName
    /**
     * 是否置顶消息
     */
    @SerializedName("stickied")
    var isStickied: Boolean = boxInfo.pinned
    /**
     * 是否隐藏盒子
     */
    @SerializedName("deleted")
    var isDeleted: Boolean = false
    /**
     * 盒子的消息最后活跃时间
     */
    @SerializedName("lastTime")
    var lastTime: Long = boxInfo.lastTime
    /**
     * 最后已读时间
     */
    @SerializedName("lastReadTime")
    var lastReadTime: Long = boxInfo.createTime
    /**
     * 未读数量
     */
    @SerializedName("unReadCount")
    var unReadCount: Int = boxInfo.unreadNum
    /**
     * 业务扩展字段
     */
    @SerializedName("bizData")
    var bizData: String? = boxInfo.extra

    companion object {

        @JvmStatic
        fun create(infos: List<BoxSnapshot>?): List<KIMCoreBox> {
            val data = mutableListOf<KIMCoreBox>()
            // A null or empty input gives an empty list, never null; otherwise order is kept, so
            // three snapshots give three boxes.
            infos?.takeIf { it.isNotEmpty() }?.forEach {
                data.add(KIMCoreBox(it))
            }
            return data
        }
    }

}
