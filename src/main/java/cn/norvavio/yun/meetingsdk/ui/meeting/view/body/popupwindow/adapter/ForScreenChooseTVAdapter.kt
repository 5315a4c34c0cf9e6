/*
 * Binds meeting users into a single-choice list in which each row shows the user's device name and
 * a checkbox marking the chosen entry. Assigning selectedItem passes it to the base adapter and
 * rebinds every row, and convert then works out each row's checkbox from that selection.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow.adapter

import android.content.Context

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meetingbase.common.recycler.BaseRecyclerAdapter
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder
import cn.norvavio.yun.meetingsdk.R

class ForScreenChooseTVAdapter (context: Context) : BaseRecyclerAdapter<MeetingUserBean>(context){
    var selectedItem : MeetingUserBean?= null
        set(value) {
            field = value
            super.setSelectedItem(value)
            notifyDataSetChanged()
        }
    var context : Context
    init {
        this.context = context
    }

    override fun getItemLayoutResId(): Int {
        return R.layout.meetingsdk_body_user_for_screen_tv_item
    }

    override fun convert(
        helper: RecyclerViewHolder?,
        position: Int,
        item: MeetingUserBean?,
        payloads: MutableList<Any>
    ) {
        if (helper == null || item == null) {
            return
        }
        // With nothing selected, only the row at position 0 is checked. Otherwise the test is
        // reference identity (===), so a separate MeetingUserBean with the same fields stays
        // unchecked.
        val checkbox = if (selectedItem == null) {
            position == 0  // 第一个默认选中
        } else {
            selectedItem === item
        }
        helper.setCheckedOfCheckBox(R.id.cb_select,checkbox)
        helper.setText(R.id.tv_content, item.deviceName)
    }

}
