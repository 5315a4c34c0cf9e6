/*
 * Binds group filter rows. Each row shows a checkbox from the item's choosed flag and the team
 * name. For team_type 1 it also shows a remark with the creator's nick name; every other type
 * hides the remark.
 */
package cn.norvavio.yun.meetingsdk.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import cn.norvavio.yun.meetingbase.common.recycler.BaseRecyclerAdapter
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.rili.RiliGroupsItemBean

class MeetingRiliFilterAdapter constructor(context: Context) : BaseRecyclerAdapter<RiliGroupsItemBean>(context) {
    var context: Context

    init {
        this.context = context
    }

    override fun getItemLayoutResId(): Int {
        return R.layout.meetingsdk_rili_filter_item
    }

    /**
     * Every path sets tv_remark's visibility, because a recycled view could otherwise keep the
     * remark from an earlier row.
     */
    override fun convert(holder: RecyclerViewHolder?, position: Int, item: RiliGroupsItemBean?, payloads: MutableList<Any>) {
        if (holder == null || item == null) return
        // A null choosed flag shows as unchecked.
        holder.setCheckedOfCheckBox(R.id.cb_select, item.choosed ?: false)
        holder.setText(textViewId = R.id.tv_content, strValue = item.team_name)
        when (item.team_type) {
            0 -> {
                holder.setVisibility(R.id.tv_remark, View.GONE)
            }
            1 -> {
                // Example: a creator with nick_name "abc" shows the remark. A null creator, a null
                // nick_name or an empty nick_name ends with the remark hidden.
                val creator = item.creator
                if (creator != null) {
                    val nick_name = creator.nick_name
                    if (nick_name != null) {
                        // remarkHolder holds the result of the branch's last holder call. If it is
                        // non-null, convert returns and keeps the remark as just set; otherwise
                        // the hide below runs.
                        val remarkHolder = if (TextUtils.isEmpty(nick_name)) {
                            holder.setVisibility(R.id.tv_remark, View.GONE)
                        } else {
                            holder.setVisibility(R.id.tv_remark, View.VISIBLE)
                            holder.setText(textViewId = R.id.tv_remark, strValue = nick_name)
                        }
                        if (remarkHolder != null) {
                            return
                        }
                    }
                }
                holder.setVisibility(R.id.tv_remark, View.GONE)
            }
            else -> {
                holder.setVisibility(R.id.tv_remark, View.GONE)
            }
        }
    }

    /**
     * Assigning this redraws every row through notifyDataSetChanged, even when the same item is
     * set again.
     */
    var selectedItem: RiliGroupsItemBean? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
}
