/*
 * Turns a list of MultiDeviceListBean into device rows that can expand, one row per entry. Each
 * row shows a type icon, the name and the owner, audio and video tags, plus an expandable body
 * with audio and video switches. When the adapter's type is 0, the body also shows a leave entry,
 * and type-4 devices get a layout-mode selector. All rows share the same click, checked-change and
 * view-mode listeners, so every view that can be clicked is tagged with its position for the
 * listener to read. The host must set dataList and the listeners before binding, because dataList
 * is a plain property and assigning it does not refresh the list.
 */
package cn.norvavio.yun.meetingsdk.multidevice.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.common.widget.TvViewModeSelectView
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiDeviceListBean

/**
 * 多设备管控列表适配器
 */
class MultiDeviceManagerListAdapter(private val type: Int, private var context: Context) : RecyclerView.Adapter<MultiDeviceManagerListAdapter.ViewHolder>() {
    /**
     * A null list behaves as empty: getItemCount returns 0, and getItem and the owner lookups
     * return null.
     */
    var dataList: List<MultiDeviceListBean>? = null
    /**
     * 点击事件
     */
    var onItemClickListener: View.OnClickListener? = null

    /**
     * 选择点击事件
     */
    var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null


    /**
     * 布局方式切换按钮点击事件
     */
    var viewModeListener: TvViewModeSelectView.LayoutModeSelectListener? = null

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    /**
     * Scans in list order and returns the first bean flagged isVideoOwner, so if several are
     * flagged the earliest wins. Returns null when the list is null or no bean is flagged.
     */
    fun getVideoOwner(): MultiDeviceListBean? {
        if (dataList == null) {
            return null
        }
        for (bean in dataList!!) {
            if (bean.isVideoOwner) {
                return bean
            }
        }
        return null
    }

    /**
     * Maps 3 to the PC icon, 4 to TV and 1 to pad. Every other value, including 0 and 2, falls
     * back to the phone icon. The parameter shadows the adapter's own type field.
     */
    fun getDeviceIcon(type: Int): Int {
        var deviceIcon: Int = R.drawable.meetingsdk_icon_device_phone
        when (type) {
            3 -> deviceIcon = R.drawable.meetingsdk_icon_device_pc
            4 -> deviceIcon = R.drawable.meetingsdk_icon_device_tv
            1 -> deviceIcon = R.drawable.meetingsdk_icon_device_pad
            else -> {}
        }
        return deviceIcon
    }

    /**
     * Same first-match scan as getVideoOwner, but on isAudioOwner.
     */
    fun getAudioOwner(): MultiDeviceListBean? {
        if (dataList == null) {
            return null
        }
        for (bean in dataList!!) {
            if (bean.isAudioOwner) {
                return bean
            }
        }
        return null
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // There is only one row layout. The parent is passed so the layout params resolve, and
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.meetingsdk_multi_device_manager_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Padding is applied before the null check, so a row keeps its spacing even when no item
        // is found.
        applyItemPadding(position, holder.containerLayout)
        holder.headLayout.tag = position
        holder.headLayout.setOnClickListener(onItemClickListener)
        val item = getItem(position)
        if (item != null) {
            // 设置类型图标
            holder.typeIcon.setImageResource(getDeviceIcon(item.type))
            // 设置文字
            holder.nameText.text = item.name
            // 设置为主持人的标签
            holder.ownerTag.visibility = if (item.isOwner) View.VISIBLE else View.GONE

            // 是否为音频主讲人
            holder.audioTag.visibility = if (item.isAudioOwner) View.VISIBLE else View.GONE

            // 是否为视频主讲人
            holder.videoTag.visibility = if (item.isVideoOwner) View.VISIBLE else View.GONE

            // 名称最大宽度需扣除所有可见标签的宽度
            holder.headBodyLayout.post {
                // This runs in a post so that headBodyLayout has been measured. It reserves a
                // fixed width for each visible tag: 56dp for owner and 36dp each for audio and
                // video. For example, at density 2 with the owner and audio tags showing, right =
                // 112 + 72 = 184 px, so a 300 px body leaves the name at most 116 px.
                var right = 0
                if (holder.ownerTag.visibility == View.VISIBLE) {
                    right += Dp2Px.convert(context, 56f)
                }
                if (holder.audioTag.visibility == View.VISIBLE) {
                    right += Dp2Px.convert(context, 36f)
                }
                if (holder.videoTag.visibility == View.VISIBLE) {
                    right += Dp2Px.convert(context, 36f)
                }
                val width = holder.headBodyLayout.measuredWidth - right
                holder.nameText.maxWidth = width
            }

            // 是否展开
            if (item.isExpand) {
                holder.expandIcon.setImageResource(R.drawable.meetingsdk_expand_up)
                holder.bodyLayout.visibility = View.VISIBLE
            } else {
                holder.expandIcon.setImageResource(R.drawable.meetingsdk_expand_down)
                holder.bodyLayout.visibility = View.GONE
            }

            holder.audioLayout.setOnClickListener(onItemClickListener)
            holder.audioLayout.tag = position

            //音频切换
            holder.audioSwitch.setOnCheckedChangeListener(onCheckedChangeListener)
            // The switch reflects the current audio-owner flag of the item.
            holder.audioSwitch.isChecked = item.isAudioOwner
            holder.audioSwitch.tag = position

            holder.videoLayout.setOnClickListener(onItemClickListener)
            holder.videoLayout.tag = position

            //视频切换
            holder.videoSwitch.setOnCheckedChangeListener(onCheckedChangeListener)
            holder.videoSwitch.isChecked = item.isVideoOwner
            holder.videoSwitch.tag = position

            // 布局切换只在类型为0时对电视设备显示
            if (item.type == 4 && type == 0) {
                // The selector shows only when the adapter type is 0 and the item type is 4, the
                // value getDeviceIcon maps to the TV icon.
                holder.viewModeSelect.visibility = View.VISIBLE
                holder.viewModeSelect.setListener(viewModeListener)
                holder.viewModeSelect.setLayoutMode(item.layoutMode)
                holder.viewModeSelect.tag = position
            } else {
                // A recycled holder may come from a TV row, so the selector must be hidden
                // explicitly here.
                holder.viewModeSelect.visibility = View.GONE
            }

            // 离开入口只在类型为0时显示
            if (type == 0) {
                holder.leaveLayout.visibility = View.VISIBLE
                holder.leaveLayout.tag = position
                holder.leaveLayout.setOnClickListener(onItemClickListener)
            } else {
                // Hidden for any adapter type other than 0, so recycled rows don't keep the leave
                // entry.
                holder.leaveLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Top padding is 12dp only on the first row and only when not on a pad. Bottom padding is 8dp,
     * except on the last row of a phone, which gets 12dp. For example, with 3 rows on a phone, row
     * 0 gets 12/8 and row 2 gets 0/12. A single row gets 12/12.
     */
    fun applyItemPadding(position: Int, view: View) {
        val padding = if (position == 0) {
            if (MeetingSDKApp.getInstance().isPad) {
                0
            } else {
                Dp2Px.convert(context, 12f)
            }
        } else {
            0
        }
        val paddingBottom = if (position == itemCount - 1) {
            if (MeetingSDKApp.getInstance().isPad) {
                Dp2Px.convert(context, 8f)
            } else {
                Dp2Px.convert(context, 12f)
            }
        } else {
            Dp2Px.convert(context, 8f)
        }
        view.setPadding(0, padding, 0, paddingBottom)
    }

    /**
     * Returns null when dataList is null or the position is past its end.
     */
    fun getItem(position: Int): MultiDeviceListBean? {
        if (dataList != null && position < dataList!!.size) {
            return dataList!![position]
        }
        return null
    }

    /**
     * Looks up every child view once, so binding does no repeated findViewById. Each field has a
     * non-null type, so a missing id in the row layout makes construction throw.
     */
    class ViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val containerLayout: LinearLayout = root.findViewById(R.id.ll_container)
        val headBodyLayout: RelativeLayout = root.findViewById(R.id.rl_head_body)
        val typeIcon: ImageView = root.findViewById(R.id.iv_type)
        val nameText: TextView = root.findViewById(R.id.tv_name)

        val ownerTag: TextView = root.findViewById(R.id.tv_owner_tag)
        val audioTag: TextView = root.findViewById(R.id.tv_audio_tag)
        val videoTag: TextView = root.findViewById(R.id.tv_video_tag)

        val expandIcon: ImageView = root.findViewById(R.id.iv_expand)
        val headLayout: RelativeLayout = root.findViewById(R.id.rl_head)
        val audioLayout: RelativeLayout = root.findViewById(R.id.rl_audio)
        val audioSwitch: Switch = root.findViewById(R.id.switch_audio)

        val videoLayout: RelativeLayout = root.findViewById(R.id.rl_video)
        val videoSwitch: Switch = root.findViewById(R.id.switch_video)

        val viewModeSelect: TvViewModeSelectView = root.findViewById(R.id.ts_view_mode)

        val leaveLayout: RelativeLayout = root.findViewById(R.id.rl_leave)

        /**
         * The expandable section, shown or hidden by item.isExpand together with the arrow in
         * expandIcon.
         */
        val bodyLayout: LinearLayout = root.findViewById(R.id.ll_body)
    }
}
