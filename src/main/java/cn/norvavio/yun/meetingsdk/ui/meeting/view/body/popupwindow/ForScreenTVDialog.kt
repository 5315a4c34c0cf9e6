/*
 * Shows a dialog listing meeting devices so the user can pick one to show content on. Assigning
 * `data` hands the list to the adapter, and tapping an item sets `selectedItem`, which the adapter
 * marks. Setting a non-null `engine` with a lifecycle owner subscribes to user updates and to the
 * engine's linked-TV list; these observers add, remove or replace items, or dismiss the dialog.
 * Confirm calls `engine.showContentForScreen` with the externally set `selectedUser` and the
 * chosen item's user id. `roomInfo` only shows its name if it is set after `createView`.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.MeetingRoomDeviceInfo
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerItemClickListener
import cn.norvavio.yun.meetingbase.util.ToastUtil
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow.adapter.ForScreenChooseTVAdapter

class ForScreenTVDialog @JvmOverloads constructor(
    context: Context
) :
    CommonBaseDialog<MeetingUserBean>(context) {

    init {
        // On a pad the dialog is centered at 320dp wide with wrap-content height. Otherwise it
        // uses the bottom layout.
        val opinion = if (MeetingSDKApp.getInstance().isPad)
            BaseDialog.LayoutOpinion(Gravity.CENTER, Dp2Px.convert(context, 320f), WindowManager.LayoutParams.WRAP_CONTENT, false)
        else
            BaseDialog.LayoutOpinion(Gravity.BOTTOM, false)
        setDialogParams(
            DialogParams<MeetingUserBean>()
                .setIsCustomLayout(true)
                .setLayoutOpinion(opinion)
        )
    }

    /**
     * The dialog keeps this same list reference, and the device add and remove handlers mutate it
     * in place before notifying the adapter.
     */
    var data: MutableList<MeetingUserBean>? = null
        set(value) {
            field = value
            adapter.setData(value)
        }
    private lateinit var listView: RecyclerView
    var selectedUser: IRecyclerItemType? = null
    private val adapter: ForScreenChooseTVAdapter by lazy {
        ForScreenChooseTVAdapter(context)
    }

    /**
     * The result comes from the adapter's selection, not from the `selectedItem` field.
     */
    override fun getResult(): MeetingUserBean? {
        return adapter.selectedItem
    }

    private lateinit var btConfirm: Button
    private lateinit var btCancel: Button
    private lateinit var tvTitle: TextView
    /**
     * Each non-null engine that has a `viewLifecycleOwner` registers both observers below with
     * that owner. Without an owner, nothing is observed.
     */
    var engine: IMeetingEngine? = null
        set(value) {
            field = value
            if (value != null) {
                val owner = value.viewLifecycleOwner
                if (owner != null) {
                    DataEngine.dataHelper.observeUserUpdate(owner, object : Observer<UserUpdateBus> {
                        override fun onChanged(t: UserUpdateBus?) {
                            if (t == null) {
                                return
                            }
                            val user = t.data ?: return
                            val type = user.userType
                            val itemUpdateTypes = user.itemUpdateType
                            // Only updates with `userType` 0 are handled; every other type is
                            // ignored.
                            if (type == 0) {
                                when (t.event) {
                                    "update.user" -> {
                                        // An exact value of 16 triggers the add, while 0x20 is
                                        // tested as a bit. For example, 48 (0x30) skips the add
                                        // but still runs the delete check, and 16 only adds.
                                        if (itemUpdateTypes == 16) {
                                            onMultiDeviceAdd(user.userId)
                                        }
                                        if ((itemUpdateTypes and 0x20) != 0) {
                                            // The device is removed only when the data helper no
                                            // longer knows that user id.
                                            if (DataEngine.dataHelper.getSourceUserByUserId(user.userId) == null) {
                                                onMultiDeviceDelete(user.userId)
                                            }
                                        }
                                    }
                                    "delete.user" -> {
                                        // A deleted user is matched by meeting room rather than by
                                        // user id.
                                        onMeetingRoomDeviceDelete(user.meetingRoomId)
                                    }
                                    else -> {

                                    }
                                }
                            }
                        }
                    })
                    engine?.getMeetingVM()
                        ?.observeLinkTvList(owner, object : Observer<List<MeetingUserBean>> {
                            override fun onChanged(t: List<MeetingUserBean>?) {
                                // A null or empty linked list empties the dialog and closes it.
                                if (t.isNullOrEmpty()) {
                                    this@ForScreenTVDialog.data = arrayListOf()
                                    dismiss()
                                } else {
                                    this@ForScreenTVDialog.data = t as MutableList<MeetingUserBean>
                                }
                            }
                        })
                }
            }
        }

    var roomInfo: MeetingRoomDeviceInfo.Room? = null
    set(value) {
        // The name is written to `tvMeetingRoom`, which exists only after `createView`. A room set
        // earlier is stored but not shown.
        setRoomName(value?.name)
        field = value
    }


    /**
     * `return@forEachIndexed` only skips to the next element, so `index` ends at the last match.
     * It just signals that some item belongs to the room.
     */
    private fun onMeetingRoomDeviceDelete(meetingRoomId: Long) {
        var index = -1
        data?.forEachIndexed { i, it ->
            if (it.meetingRoomId == meetingRoomId) {
                index = i
                return@forEachIndexed
            }
        }
        if (index >= 0) {
            // The whole list is cleared, not just the matching item, because the room left and the
            // dialog then closes.
            data?.clear()
            adapter.notifyDataSetChanged()
            ToastUtil.showCenterToast("会议室设备已离会")
            dismiss()
        }
    }

    /**
     * The new device is appended only when an existing item shares its meeting room. For example,
     * with A in room 5, a new B in room 5 is added, while C in room 7 is ignored.
     */
    private fun onMultiDeviceAdd(userID: String?) {
        val bean = DataEngine.dataHelper.getSourceUserByUserId(userID) ?: return
        val meetingRoomId = bean.meetingRoomId
        // Duplicates are skipped by user id.
        if (data?.firstOrNull { userID == it.userId } != null) return
        var index = -1
        data?.forEachIndexed { i, it ->
            if (it.meetingRoomId == meetingRoomId) {
                index = i
                return@forEachIndexed
            }
        }
        if (index >= 0) {
            data?.add(bean)
            adapter.notifyDataSetChanged()
        }
    }

    private fun onMultiDeviceDelete(userID: String?) {
        // When `data` is null, the index becomes -1 and nothing happens.
        val index = data?.indexOfFirst { it.userId == userID } ?: -1
        if (index >= 0) {
            data?.removeAt(index)
            // Notifying the removed position after the in-place removal keeps the adapter's rows
            // aligned with the list.
            adapter.notifyItemRemoved(index)
        }
    }

    var selectedItem: MeetingUserBean? = null
        set(value) {
            field = value
            adapter.setSelectedItem(value)
        }

    private lateinit var rootView: View
    private var tvMeetingRoom: TextView? = null

    private fun setRoomName(roomName: String?) {
        tvMeetingRoom?.text = roomName ?: ""
    }

    override fun createView(context: Context, layoutInflater: LayoutInflater?): View? {
        // A null inflater returns null and leaves the `lateinit` views uninitialized.
        rootView = layoutInflater?.inflate(R.layout.meetingsdk_layer_meeting_bottom_pop_base, null) ?: return null
        listView = rootView.findViewById(R.id.lv_content)
        listView.adapter = adapter
        val listener = object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val lastAdapter = adapter
                if (lastAdapter.data.isNullOrEmpty()) {
                    return
                }
                // Taps outside 0..size-1 are ignored, which keeps indexing into the adapter's data
                // within bounds.
                if (position <= lastAdapter.data.size - 1 && position >= 0) {
                    selectedItem = lastAdapter.data[position] as MeetingUserBean
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        }
        listView.addOnItemTouchListener(
            RecyclerItemClickListener(listView, listener)
        )
        tvTitle = rootView.findViewById(R.id.tv_title)
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = context.getString(R.string.meetingsdk_multi_device_choose_display_device)
        btConfirm = rootView.findViewById(R.id.bt_confirm)
        btCancel = rootView.findViewById(R.id.bt_cancel)
        btConfirm.setOnClickListener {
            // `selectedUser` is supplied by the caller and is never set by this dialog. Only the
            // target user id comes from the list selection.
            engine?.showContentForScreen(selectedUser, selectedItem?.userId)
            dismiss()
        }
        btCancel.setOnClickListener {
            dismiss()
        }
        if (MeetingSDKApp.getInstance().isPad) {
            // The close icon is wired only on a pad.
            rootView.findViewById<View>(R.id.iv_cancel)?.setOnClickListener { dismiss() }
        }
        tvMeetingRoom = rootView.findViewById(R.id.tv_meetingroom_name)
        return rootView
    }
}
