/*
 * Caches each child view the first time getView looks it up. The setters resolve their view
 * through getView and return the holder so calls chain, as in holder.setText(id,
 * name).setVisibility(id2, View.GONE).
 */
package cn.norvavio.yun.meetingbase.common.recycler

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder that finds its child views once and sets them by id.
 */
open class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Maps a view id to its child view; a holder is reused across binds, so a view that has been
     * found is searched for only once per holder.
     */
    private val views = SparseArray<View>()

    /** What the binder keeps with this holder (e.g. how to show the row). */
    var tag: Any? = null

    val context: Context?
        get() = itemView.context

    /**
     * The generic cast is unchecked here, so asking for the wrong view type fails where the caller
     * uses the result, not inside this method.
     */
    fun <T : View> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    fun setText(textViewId: Int, strValue: CharSequence?): RecyclerViewHolder {
        getView<TextView>(textViewId).text = strValue
        return this
    }

    /**
     * A call with an Int picks this resource overload, so a number meant for display must be
     * turned into text first, or it is taken as a string resource id.
     */
    fun setText(textViewId: Int, strResId: Int): RecyclerViewHolder {
        getView<TextView>(textViewId).setText(strResId)
        return this
    }

    fun setTextColor(textViewId: Int, color: Int): RecyclerViewHolder {
        getView<TextView>(textViewId).setTextColor(color)
        return this
    }

    fun setVisibility(viewId: Int, visibility: Int): RecyclerViewHolder {
        getView<View>(viewId).visibility = visibility
        return this
    }

    fun setBackgroundResource(viewId: Int, resId: Int): RecyclerViewHolder {
        getView<View>(viewId).setBackgroundResource(resId)
        return this
    }

    @Suppress("DEPRECATION")
    fun setBackgroundDrawable(viewId: Int, drawable: Drawable?): RecyclerViewHolder {
        getView<View>(viewId).setBackgroundDrawable(drawable)
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): RecyclerViewHolder {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    fun setCheckedOfCheckBox(viewId: Int, checked: Boolean): RecyclerViewHolder {
        getView<CheckBox>(viewId).isChecked = checked
        return this
    }
}
