/*
 * Shows a single-choice list of MenuBean rows, each with a name, an id-based icon and a check mark
 * on the row whose id matches selectedItem. Assigning either dataList or selectedItem calls
 * notifyDataSetChanged, so changing either one redraws the rows through getView. Rows are inflated
 * from the activity and reused through a ViewHolder stored in each row's tag.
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

class SpeakerRouteChooseAdapter(var activity: Activity? = null) : BaseAdapter() {

    class ViewHolder() {
        var rootView: ConstraintLayout? = null
        var tvDeviceName: TextView? = null
        var icon: ImageView? = null
        var ivChecked: ImageView? = null
    }

    //设备名+勾选
    var dataList: List<MenuBean?>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Matched by id rather than by equals, so another instance with the same id also counts as
     * selected; null leaves every row unchecked.
     */
    var selectedItem : MenuBean? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        return dataList?.size ?: 0
    }

    /**
     * Ids 301, 302 and 303 have their own drawables; any other id gets the default.
     */
    private fun getImageResId(menuId: Int): Int{
        return when (menuId) {
            301 -> {
                R.drawable.meetingsdk_ic_index_speakerphone_open
            }
            302 -> {
                R.drawable.meetingsdk_ic_speaker_earpiece
            }
            303 -> {
                R.drawable.meetingsdk_icon_speaker_close_pre_pad
            }
            else -> R.drawable.meetingsdk_rili_default
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val activity = this.activity
        // Without an Activity there is no inflater, so null is returned for the row.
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
        val bean: MenuBean? = when (val mDataList = dataList) {
            null -> null
            else -> mDataList[position]
        }
        if (bean != null) {
            viewHolder.tvDeviceName?.text = bean.menuName
            // Example: with selectedItem.id 302 and rows with ids 301, 302 and 303, only the
            // second row shows its mark.
            if (selectedItem != null && selectedItem!!.id == bean.id) {
                viewHolder.ivChecked?.visibility = View.VISIBLE
            } else {
                // INVISIBLE still reserves the mark's space in the row, unlike GONE.
                viewHolder.ivChecked?.visibility = View.INVISIBLE
            }
            //设置对应图片
            viewHolder.icon?.setImageResource(getImageResId(bean.id))
        }
        return convertViewLocal
    }

    override fun getItem(position: Int): MenuBean {
        // A null list and a null entry at that position both yield a new empty MenuBean.
        return dataList?.get(position) ?: MenuBean()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
