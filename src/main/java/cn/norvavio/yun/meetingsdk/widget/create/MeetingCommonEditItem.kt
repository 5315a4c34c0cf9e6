/*
 * Draws a labelled row whose right side shows a value and an icon that switches between an expand
 * drawable and a close drawable. XML attributes supply the label, both icon resources, a default
 * value and whether the divider shows, and the row starts with the default value and the expand
 * icon. Assigning rightStr compares the new value with that default to choose which icon and
 * listener the icon view gets. closeViewClickListener has no setter, so it must be assigned before
 * rightStr to reach the icon.
 */
package cn.norvavio.yun.meetingsdk.widget.create

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.norvavio.yun.meetingsdk.R

class MeetingCommonEditItem @JvmOverloads constructor(
    context: Context,
    atr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, atr, defStyleAttr) {

    private var leftTextView: TextView? = null
    private var rightTextView: TextView? = null
    private var rightIconView: ImageView? = null
    private var rightLayout: RelativeLayout? = null
    private var leftText: String? = null
    private var showBottomDivider = true
    var rightExpandIcon: Int = -1
    var rightCloseIcon: Int = -1
    /**
     * Binds to both the right area and the icon. A later rightStr that differs from the default
     * replaces the icon's listener but leaves the area on this one.
     */
    var expandViewClickListener: OnClickListener? = null
        set(value) {
            field = value
            rightLayout?.setOnClickListener(value)
            rightIconView?.setOnClickListener(value)
        }
    var closeViewClickListener: OnClickListener? = null

    //内容与默认值不同时是否切换为关闭图标
    var showClose = true
    /**
     * Property initializers skip the setter, so nothing is rebound until the first assignment.
     * Example: with default "None", assigning "Weekly" gives the close icon and listener, and
     * assigning "None" again restores the expand ones. With no def_value attribute, defValue is
     * null, so every string, "" included, counts as different.
     */
    var rightStr: String? = ""
        set(value) {
            field = value
            rightTextView?.text = value
            if (showClose) {
                if (value == defValue) {
                    rightIconView?.setOnClickListener(expandViewClickListener)
                    rightIconView?.setBackgroundResource(rightExpandIcon)
                } else {
                    rightIconView?.setOnClickListener(closeViewClickListener)
                    rightIconView?.setBackgroundResource(rightCloseIcon)
                }
            }

        }

    private var defValue:String? = ""
    private var dividerView: View? = null

    init {
        val typeArray = context.obtainStyledAttributes(atr, R.styleable.MeetingCommonEditItem)
        leftText = typeArray.getString(R.styleable.MeetingCommonEditItem_left_text)
        rightExpandIcon = typeArray.getResourceId(
            R.styleable.MeetingCommonEditItem_expand_right_icon, R.drawable.meetingsdk_expand_right)
        rightCloseIcon = typeArray.getResourceId(
            R.styleable.MeetingCommonEditItem_close_right_icon, R.drawable.meetingsdk_gray_close)
        defValue = typeArray.getString(R.styleable.MeetingCommonEditItem_def_value)
        showBottomDivider = typeArray.getBoolean(R.styleable.MeetingCommonEditItem_showBottomDivider, true)
        typeArray.recycle()

        LayoutInflater.from(context).inflate(R.layout.meetingsdk_common_edit_item, this, true)
        leftTextView = findViewById(R.id.tv_left)
        rightTextView = findViewById(R.id.tv_right)
        rightIconView = findViewById(R.id.iv_right)
        rightLayout = findViewById(R.id.rl_right)
        dividerView = findViewById(R.id.v_divider)
        dividerView?.visibility = if (showBottomDivider) VISIBLE else GONE
        leftText?.let { leftTextView?.text = it }
        rightIconView?.setBackgroundResource(rightExpandIcon)
        defValue?.let { rightTextView?.text = it }
    }
}
