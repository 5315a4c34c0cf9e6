/*
 * Lists MenuBean entries as rows with a name and an id-based icon, using the same row layout as
 * the other adapters here but hiding its check mark. Assigning dataList calls
 * notifyDataSetChanged, which makes the AdapterView query getCount and getView again. getView
 * needs activity to inflate rows and reuses recycled rows through a ViewHolder kept in the row's
 * tag.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.bean.MenuBean

class CameraSwitchAdapter(var activity: Activity? = null) : BaseAdapter() {

    class ViewHolder() {
        var rootView: ConstraintLayout? = null
        var tvDeviceName: TextView? = null
        var icon: ImageView? = null
        var ivChecked: ImageView? = null
    }

    //设备名+勾选
    var dataList: List<MenuBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return dataList?.size ?: 0
    }

    /**
     * Only ids 11, 205 and 230 have their own drawables; anything else, for example an id of 0,
     * falls back to the default one.
     */
    private fun getImageResId(menuId: Int): Int{
        return when (menuId) {
            11 -> {
                R.drawable.meetingsdk_icon_open_camera
            }
            205 -> {
                R.drawable.meetingsdk_popupwindow_camera_close
            }
            230 -> {
                R.drawable.meetingsdk_popupwindow_switch_camera_front
            }
            else -> R.drawable.meetingsdk_rili_default
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val activity = this.activity
        // Without an Activity there is no inflater, so the row is returned as null.
        if (activity == null) {
            return null
        }
        var convertViewLocal = convertView
        val viewHolder: ViewHolder
        if (convertViewLocal == null) {
            convertViewLocal = LayoutInflater.from(activity).inflate(R.layout.meetingsdk_item_speaker_route, null)
            viewHolder = ViewHolder()
            viewHolder.ivChecked = convertViewLocal.findViewById(R.id.iv_check) as ImageView?
            viewHolder.tvDeviceName = convertViewLocal.findViewById(R.id.tv_device_name) as TextView
            viewHolder.icon = convertViewLocal.findViewById(R.id.iv_icon) as ImageView?
            convertViewLocal.setTag(viewHolder)
        } else {
            viewHolder = convertViewLocal.tag as ViewHolder
        }
        // getCount is 0 while dataList is null, so the null branch only guards the read.
        val bean : MenuBean? = when (val mDataList = dataList) {
            null -> null
            else -> mDataList[position]
        }
        if (bean != null) {
            viewHolder.tvDeviceName?.text = bean.menuName
            //设置对应图片
            viewHolder.ivChecked?.visibility = View.GONE
            viewHolder.icon?.setImageResource(getImageResId(bean.id))
        }
        return convertViewLocal
    }

    override fun getItem(position: Int): MenuBean {
        return dataList?.get(position) ?: MenuBean()
    }

    /**
     * Ids are just positions, so they do not stay attached to an entry when dataList changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
