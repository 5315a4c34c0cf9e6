/*
 * Supplies MenuBean rows to a ListView. Each row shows the bean's name and an icon picked by its
 * id, with the check mark hidden. getView inflates the row layout only when there is no recycled
 * view, and caches the child views in a ViewHolder stored as the view's tag. Reused views then
 * skip the findViewById calls. Assigning dataList notifies observers so the list redraws.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.title.popupwindow.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout

import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MenuBean

/**
 * 多一个选项卡片
 */
class MoreMenuAdapter(var activity: Activity? = null) : BaseAdapter() {
    /**
     * A null list counts as zero rows in getCount.
     */
    var dataList: List<MenuBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return if (dataList != null) {
            dataList!!.size
        } else 0
    }

    override fun getItem(position: Int): MenuBean {
        // A null element at the position yields a new empty MenuBean, so callers never get null.
        // An index outside the list still fails when the list is indexed.
        return if (dataList != null && dataList!![position] != null) {
            dataList!![position]
        } else MenuBean()
    }

    override fun getItemId(position: Int): Long {
        // Row ids are simply the positions.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var mView = convertView
        val holder: ViewHolder?
        val activity = this.activity ?: return null
        if (mView == null) {
            mView = LayoutInflater.from(activity).inflate(R.layout.meetingsdk_item_speaker_route, null)
            holder = ViewHolder()
            holder.ivChecked = mView.findViewById(R.id.iv_check)
            holder.tvDeviceName = mView.findViewById<View>(R.id.tv_device_name) as TextView
            holder.icon = mView.findViewById(R.id.iv_icon)
            mView.tag = holder
        } else {
            // A recycled view carries the holder that was stored as its tag when it was first
            // inflated.
            holder = convertView?.tag as ViewHolder
        }
        val bean = dataList?.get(position)
        if (bean != null) {
            holder.tvDeviceName?.text = bean.menuName
            // Menu rows never show the check mark.
            holder.ivChecked?.visibility = View.GONE
            holder.icon?.setImageResource(getImageResId(bean.id))
        }
        return mView
    }

    @DrawableRes
    private fun getImageResId(code: Int): Int {
        // Maps the three menu ids to icons. Any other id gets -1.
        return when (code) {
            228 -> R.drawable.meetingsdk_icon_menu_devices_manage
            229 -> R.drawable.meetingsdk_icon_menu_scan_tv
            501 -> R.drawable.meetingsdk_icon_menu_invite_member
            else -> -1
        }
    }

    class ViewHolder {
        var ivChecked: ImageView? = null
        var tvDeviceName: TextView? = null
        var icon: ImageView? = null
        var rootView: ConstraintLayout? = null
    }
}
