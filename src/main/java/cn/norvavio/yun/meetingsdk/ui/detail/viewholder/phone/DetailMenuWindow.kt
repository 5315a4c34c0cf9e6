/*
 * Shows a popup menu that is 160 dp wide and as tall as its content, with its rows supplied by a
 * RecyclerView adapter. The window stores the menu entries and one shared click listener, and
 * passes each to the adapter when it is assigned. Each row view carries its entry's tag, so the
 * listener can tell which row was clicked. The adapter exists only after initView runs, and
 * initView passes on the listener but not the entries, so entries must be assigned afterwards.
 */
package cn.norvavio.yun.meetingsdk.ui.detail.viewholder.phone

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow

class DetailMenuWindow(context: Context) :
    CommonPopupWindow(context, R.layout.meetingsdk_detail_menu, Dp2Px.convert(context, 160f), ViewGroup.LayoutParams.WRAP_CONTENT) {

    private var mRLBody: RecyclerView? = null
    private var mAdapter: DetailAdapter? = null

    /**
     * Forwarded to the adapter if it already exists; otherwise initView hands the stored value to
     * the new adapter.
     */
    var mClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            mAdapter?.mClickListener = value
        }

    var mDataList: List<DetailMenuData>? = null
        set(value) {
            field = value
            mAdapter?.dataList = value
        }

    override fun initView() {
        contentView?.let {
            mRLBody = it.findViewById(R.id.rl_body)
            mRLBody?.layoutManager = LinearLayoutManager(context)
            mAdapter = DetailAdapter(context, mClickListener)
            mRLBody?.adapter = mAdapter
        }
    }

    override fun initEvent() {

    }

    class DetailAdapter(private var context: Context, var mClickListener: View.OnClickListener?) :
        RecyclerView.Adapter<DetailAdapter.ViewHolder>() {

        var dataList: List<DetailMenuData>? =  null
            set(value) {
                field = value
                // Rebinds every row on each assignment, and null empties the menu because
                // getItemCount then returns 0.
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int {
            return dataList?.size?:0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The listener is set on every bind, so rows bound after a listener change use the new
            // one.
            holder.item?.setOnClickListener(mClickListener)
            dataList?.let {
                // Positions past the end of the list bind nothing, which leaves the row's previous
                // icon, text and tag in place.
                val dataItem = if (position >= it.size) null else it[position]
                dataItem?.let {
                    holder.item?.tag = it.tag
                    holder.iconIv?.setBackgroundResource(it.icon)
                    holder.descTv?.text = it.des
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate =
                LayoutInflater.from(context)
                    .inflate(R.layout.meetingsdk_detail_mune_item, null)
            return ViewHolder(inflate)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var item: View? = itemView.findViewById(R.id.rl_item)
            var iconIv: ImageView? = itemView.findViewById(R.id.iv_icon)
            var descTv: TextView? = itemView.findViewById(R.id.tv_desc)
        }
    }

    /**
     * One menu row: an icon drawable resource, label text, and a tag copied onto the row view.
     */
    data class DetailMenuData(
        var icon: Int = -1,
        var des: String? = "",
        var tag: Int = -1
    )

}
