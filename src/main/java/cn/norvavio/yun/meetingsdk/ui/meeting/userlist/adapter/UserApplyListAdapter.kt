/*
 * RecyclerView adapter that lists pending applications, showing each applicant's avatar, name,
 * refuse button and apply button. Both buttons on every row share a single click listener supplied
 * by the caller, and each button carries its row position in its tag. The listener can read that
 * tag and pass it to getItem to find the entry. Assigning dataList redraws the whole list.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.norvavio.yun.meeting.common.bean.bus.MeetingApplyListBus.Data.ListDTO
import cn.norvavio.yun.meetingbase.widget.roundedimageview.RoundedImageView
import cn.norvavio.yun.meetingsdk.R

import app.meeting.image.MeetingImageLoader

class UserApplyListAdapter :
    RecyclerView.Adapter<UserApplyListAdapter.ViewHolder> {
    val context: Context

    val listener: View.OnClickListener?
    var dataList: List<ListDTO>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    constructor(
        context: Context,

        clickListener: View.OnClickListener?,
    ) {
        this.context = context
        this.listener = clickListener
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position; for example,
     * with three entries position 3 gives null. This keeps a stale button tag from crashing the
     * lookup.
     */
    public fun getItem(position: Int): ListDTO? {
        dataList?.let {
            if (position >= 0 && it.size > position) {
                return it.get(position)
            }
        }
        return null
    }

    override fun getItemCount(): Int {
        return if (dataList == null) 0 else dataList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips binding when the list is empty or the position no longer fits the current list.
        if (dataList.isNullOrEmpty() || dataList!!.size == 0 || position < 0 || position >= (dataList?.size ?: 0)) {
            return
        }
        val user: ListDTO = dataList!![position]
        MeetingImageLoader.loadImage(user.pictureUrl, holder.ivHead, R.drawable.ic_index_default_avatar)
        holder.tvName?.text = user.name
        // The position tag is how the shared listener tells which row and which applicant was
        // tapped.
        holder.btRefuse?.tag = position
        holder.btRefuse?.setOnClickListener(listener)
        holder.btApply?.tag = position
        holder.btApply?.setOnClickListener(listener)
        // Hides the divider only on the last row; with three entries, only position 2 has no
        // divider.
        holder.line?.visibility = if (position == dataList!!.size - 1) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated without attaching to a parent; RecyclerView adds the view to the list itself.
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.meetingsdk_apply_list_item, null)

        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        /**
         * Views are nullable and bound through safe calls, so a view missing from the layout is
         * simply not updated.
         */
        val ivHead: RoundedImageView? = itemView.findViewById<RoundedImageView>(R.id.iv_head)
        val tvName: TextView? = itemView.findViewById<TextView>(R.id.tv_name)
        val btRefuse: TextView? = itemView.findViewById<TextView>(R.id.bt_refuse)
        val btApply: TextView? = itemView.findViewById<TextView>(R.id.bt_apply)
        val line: View? = itemView.findViewById<View>(R.id.device)
    }

}
