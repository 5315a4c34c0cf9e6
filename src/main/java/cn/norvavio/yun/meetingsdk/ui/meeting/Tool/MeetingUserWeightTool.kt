/*
 * Orders the member grid so that higher-weight items come first. Each item's weight comes from its
 * type, its camera state and its meeting roles. Every public method first copies the adapter's
 * local device id into localUserDeviceId, because getCameraWeight reads it. addItem and sortItem
 * place an item before the first item of strictly lower weight, so they assume the rest of the
 * list is already sorted; the sortItemList overloads re-sort a whole list.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.Tool

import android.util.Log

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean
import cn.norvavio.yun.meetingsdk.ui.adapter.MemberGridAdapter2
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase
import kotlin.math.abs
import kotlin.math.min

/**
 * description：会控内，用户视频list 根据不同用户设置 不同权重  进行排列
 */

class MeetingUserWeightTool(private val memberGridAdapter2: MemberGridAdapter2) {
    /**
     * Weights add up: a share item is 300 and a user is 200 with camera open or 100 with it
     * closed, plus role weights, so an open-camera host who is also speaker scores 250 and still
     * ranks below shared content.
     */
    companion object {
        private const val TAG = "CombUserWeightTool"



        //基础权重
        private const val ITEM_TYPE_BASE_WEIGHT = 100

        //分享插图权重
        const val SHARE_CONTENT_WEIGHT = 300

        //视频权重
        //关闭
        const val VIDEO_CLOSED_WEIGHT = 100

        //打开权重
        const val VIDEO_OPENED_WEIGHT = 200

        //加上角色权重角色 主持人20>发言者30> 自己10>普通成员0 (既挺麦又是host之类 就加上 重复权重)
        private const val ROLE_BASE_WEIGHT = 10//角色_权重_基础单位
        const val NO_WEIGHT = 0
        const val ME_WEIGHT = ROLE_BASE_WEIGHT * 1 //自己
        const val HOST_WEIGHT = ROLE_BASE_WEIGHT * 2 //主持人
        const val SPEAKER_WEIGHT = ROLE_BASE_WEIGHT * 3 //发言人
    }

    /**
     * When null, every user, the local one included, is weighted by the camera state stored on its
     * cameraUser.
     */
    private var localUserDeviceId: String? = null


    /**
     * Returns 200 only when the resolved status is 2, and 100 for anything else, null included.
     * For the local user's own device, the status comes from the meeting view model; when the RTC
     * device user status is 8 or 9 it is null, so the local tile counts as closed.
     */
    private fun getCameraWeight(meetingUser: CombUser?): Int {
        //本地设备用状态 8、9 时不取摄像头状态
        val status =
            if (meetingUser != null && localUserDeviceId != null && meetingUser.cameraUser != null &&
                localUserDeviceId == meetingUser.cameraUser?.deviceId
            ) {
                val rtcDeviceUserStatus = memberGridAdapter2.meetingEngine.meetingVM.getRtcDeviceUserStatus()
                if (9 != rtcDeviceUserStatus && 8 != rtcDeviceUserStatus) {
                    memberGridAdapter2.meetingEngine.meetingVM.getCameraStatus()
                } else {
                    null
                }
            } else {
                //正常用户
                meetingUser?.cameraUser?.cameraState
            }
        var cameraStateWeight =
            VIDEO_CLOSED_WEIGHT
        when (status) {
            2 -> {
                //打开
                cameraStateWeight =
                    VIDEO_OPENED_WEIGHT
            }
            1 -> {
                //关闭 phone 等相关
                cameraStateWeight =
                    VIDEO_CLOSED_WEIGHT
            }
        }
        return cameraStateWeight
    }


    /**
     * 计算 item 的排序权重
     * [iRecyclerItemType] item
     */
    private fun getUserWeight(iRecyclerItemType: IRecyclerItemType?): Int {
        // With no meeting database every item weighs 0, so addItem appends at the end and sorting
        // keeps the current order.
        val meetingDataBase: MeetingDataBase = memberGridAdapter2.meetingDataBase ?: return 0
        if (iRecyclerItemType == null) {
            return 0
        }
        //基础权重
        var baseWeight = 0

        // Unjoined users and any other item type get no base weight and sink below every user.
        when (iRecyclerItemType) {
            is MeetingShareBean -> {
                baseWeight += SHARE_CONTENT_WEIGHT
            }
            is CombUser -> {

                baseWeight += getCameraWeight(iRecyclerItemType)

            }
            is MeetingUnjoinedUser -> {
            }
            else -> {
                //otherItemType
            }
        }
        //中间基础权重
        var weight = baseWeight + NO_WEIGHT
        // Roles are looked up by combUserUniqueKey; for example, the local user who is host with
        // camera closed scores 100 + 20 + 10 = 130.
        if (iRecyclerItemType is CombUser) {
            val meetingUserBase=iRecyclerItemType
            //加上角色权重 主持人20>发言者30>自己10>普通成员0 (既挺麦又是host之类 就及加上 重复权重)
            // Every matching role adds its weight. A host who is also a speaker gets +50,
            // and so ranks above a plain speaker with the same camera state.
            if (meetingDataBase.isHost(meetingUserBase.combUserUniqueKey)) {
                //主持人
                weight += HOST_WEIGHT
            }
            if (meetingDataBase.isSpeaker(meetingUserBase.combUserUniqueKey)) {
                //发言人
                weight += SPEAKER_WEIGHT
            }
            if (meetingDataBase.isLocalUser(meetingUserBase.combUserUniqueKey)) {
                //自己
                weight += ME_WEIGHT
            }
            //普通成员 不加权重
        }
        return weight
    }

    /**
     * add 排序 item 排序
     * [dataList] 集合
     * [meetingUser]用户
     * [needRefreshList] 需要更新子项view
     */

    public fun addItem(
        dataList: MutableList<IRecyclerItemType>?,
        meetingUser: CombUser?,
        needRefreshList: Boolean = true
    ) {
        dataList ?: return
        localUserDeviceId = memberGridAdapter2.localUserDeviceId

        // Finds the first item of strictly lower weight, so a new user goes after existing items
        // of equal weight. For weights [300, 250, 110, 100], a new user of 200 gets index 2. If no
        // item is lower, the result is -1, which becomes an append.
        var insertIndex = dataList.indexOfFirst { itemType: IRecyclerItemType ->
            val weightForInsertItem = getUserWeight(meetingUser)
            val weightForCheckItem = getUserWeight(itemType)
            weightForInsertItem > weightForCheckItem
        }
        if (insertIndex < 0 || insertIndex > dataList.size) {
            insertIndex = dataList.size
        }

        // A null user is never inserted and nothing is notified.
        if (meetingUser != null) {
            //插入
            dataList.add(insertIndex, meetingUser)
            Log.d(TAG, "addItem() ,index ${insertIndex}")
            if (needRefreshList) {
                memberGridAdapter2.notifyItemInserted(insertIndex)
                memberGridAdapter2.notifyItemRangeChanged(insertIndex, dataList.size)
            }
        }
    }

    /**
     * 排序 item 排序
     * [dataList] 集合
     * [starIndex] 遍历开始位置
     * [payload] 刷新 payload
     * [needRefreshList] 需要更新子项view
     */
    public fun sortItem(
        dataList: MutableList<IRecyclerItemType>?,
        starIndex: Int?,
        payload: Any?,
        needRefreshList: Boolean = true
    ) {
        val data = dataList ?: return
        val index = starIndex ?: return
        localUserDeviceId = memberGridAdapter2.localUserDeviceId
        if (index < 0 || index >= data.size) {
            return
        }
        //进行数据修正-有可能顺序被打乱 (也有可能 没必要)
        var insertIndex = index
        val removeOldUser = data[index]

        val weightForRemoveOldUser = getUserWeight(removeOldUser)
        var removeWeightUser: IRecyclerItemType = removeOldUser
        // A CombUser whose fresh weight equals its cached weight stays put. Any other item,
        // including every non-CombUser, is removed and reinserted before the first remaining item
        // of lower weight.
        if (removeOldUser !is CombUser || weightForRemoveOldUser != removeOldUser.weight) {
            //item 可能被移花接木了 或 item 权重变化 需要调位置 , 或 全部重排
            val removeItemSku = data.removeAt(index)

            insertIndex = data.indexOfFirst { itemType: IRecyclerItemType ->
                weightForRemoveOldUser > getUserWeight(itemType)
            }
            if (insertIndex < 0 || insertIndex > data.size) {
                insertIndex = data.size
            }
            //插回新位置
            data.add(insertIndex, removeItemSku)
            removeWeightUser = removeItemSku
        }
        // Caches the weight so that a later sortItem on an unchanged user does no move.
        if (removeWeightUser is CombUser) {
            removeWeightUser.weight = weightForRemoveOldUser
        }
        Log.d(TAG, "sortItem() ,starIndex $index,insertIndex $insertIndex")
        // Refreshes the old and new positions and everything between them: moving from index 5 to
        // 2 refreshes start 2, count 4, and an unmoved item refreshes only itself.
        if (needRefreshList) {
            memberGridAdapter2.notifyItemRangeChanged(
                min(index, insertIndex),
                (abs(index - insertIndex) + 1).coerceAtLeast(1),
                payload
            )
        }
    }


    /**
     * 排序 item 排序
     * [dataList] 集合
     * [needRefreshList] 需要更新子项view
     */
    public fun sortItemList(dataList: MutableList<IRecyclerItemType>?, needRefreshList: Boolean = true) {

        val data = dataList ?: return
        localUserDeviceId = memberGridAdapter2.localUserDeviceId
        // Sorts by descending weight; sortWith is stable, so equal weights keep their relative
        // order. CombUser.weight is not updated here, so a later sortItem may still move a user.
        if (data.size > 1) {
            //权重排序-大的在 上面
            data.sortWith(Comparator { o1: IRecyclerItemType, o2: IRecyclerItemType ->
                return@Comparator getUserWeight(o2).compareTo(getUserWeight(o1))
            })
        }
        Log.d(TAG, "sortItemList()")
        if (needRefreshList) {
            memberGridAdapter2.notifyDataSetChanged()
        }
    }

    /**
     * 排序 adapter 内全部 item
     * [needRefreshList] 需要更新子项view
     */
    public fun sortItemList(needRefreshList: Boolean = true) {

        // Orders the adapter's own data the same way but refreshes items in place; an empty list
        // sends no notification.
        val data = memberGridAdapter2.data
        localUserDeviceId = memberGridAdapter2.localUserDeviceId
        if (data.size > 1) {
            //权重排序-大的在 上面
            data.sortWith(Comparator { o1: IRecyclerItemType, o2: IRecyclerItemType ->
                return@Comparator getUserWeight(o2).compareTo(getUserWeight(o1))
            })
        }
        Log.d(TAG, "sortItemList()")
        if (needRefreshList && data.size > 0) {
            memberGridAdapter2.notifyItemRangeChanged(0, data.size)
        }
    }


}
