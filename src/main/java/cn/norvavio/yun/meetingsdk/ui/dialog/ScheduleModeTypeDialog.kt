/*
 * A bottom sheet with four fixed rows: three meeting choices and a cancel row. The adapter tags
 * each row with its position, so one shared click listener can tell which row was tapped.
 * Positions 0, 1 and 2 report onSelect with 1, 2 and 3, and position 3 reports onCancel. Any tap
 * then dismisses the sheet.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.norvavio.yun.meetingsdk.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ScheduleModeTypeDialog : BottomSheetDialogFragment() {

    private var rootView: View? = null
    private var bodyRL: androidx.recyclerview.widget.RecyclerView? = null
    private var adapter: ScheduleAdapter? = null

    /**
     * Optional; when null, taps only dismiss the sheet.
     */
    var listener: ModeTypeListener? = null

    private fun initView() {
        bodyRL = rootView?.findViewById(R.id.rl_body)
        bodyRL?.layoutManager = LinearLayoutManager(context)
        context?.also {
            // The adapter and its listener are created only when the fragment has a context;
            // without one the list gets no adapter.
            adapter = ScheduleAdapter(it, View.OnClickListener { view ->
                when (view.tag as Int) {
                    0 -> {
                        listener?.onSelect(1)
                    }
                    1 -> {
                        listener?.onSelect(2)
                    }
                    2 -> {
                        listener?.onSelect(3)
                    }
                    3 -> {
                        listener?.onCancel()
                    }
                }
                // Runs after every tap, including tags outside 0 to 3, so the sheet always closes
                // on a choice.
                dismiss()
            })
            bodyRL?.adapter = adapter
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_schedule_mode_type, container)
        initView()
        return rootView
    }

    class ScheduleAdapter(
        var context: Context,
        var clickListener: View.OnClickListener?
    ) : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {
        /**
         * Assigning this list, or null, redraws every row; null leaves the list empty.
         */
        var dataList: MutableList<String>? = mutableListOf("本次会议", "后续会议", "全部会议", "取消")
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        /**
         * Returns null when the list is null or the position is past its end, and onBindViewHolder
         * then leaves the holder unbound.
         */
        fun getItem(position: Int) = if (dataList != null && dataList!!.size > position) dataList!![position] else null

        override fun getItemCount() = if (dataList == null) 0 else dataList!!.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            getItem(position)?.also {
                // The tag is read by the fragment's click listener to map the row to a mode type
                // or to cancel.
                holder.item?.tag = position
                holder.item?.setOnClickListener(clickListener)

                holder.title?.tag = position
                holder.title?.text = it
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_shedule_mode_type_item, null)
            return ViewHolder(rootView)
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var item: RelativeLayout? = null
            var title: TextView? = null

            init {
                item = itemView.findViewById(R.id.rl_item)
                title = itemView.findViewById(R.id.tv_title)
            }
        }
    }

    interface ModeTypeListener {
        fun onCancel()
        fun onSelect(modeType:Int)
    }
}
