/*
 * Shows a row with an optional left icon and a right-hand value. Both come from XML attributes and
 * can be changed later through properties.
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

class MeetingCommonItem @JvmOverloads constructor(
    context: Context,
    atr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, atr, defStyleAttr) {

    private var iconView: ImageView? = null
    private var valueView: TextView? = null
    var iconDrawable: Int = -1
        set(value) {
            field = value
            iconView?.setBackgroundResource(value)
        }
    var rightValue: String? = ""
        set(value) {
            field = value
            valueView?.text = value
        }

    init {
        val typeArray = context.obtainStyledAttributes(atr, R.styleable.MeetingCommonItem)
        // This assignment already calls the setter, but iconView is still null, so no background
        // is applied until the block after inflation. A value of -1 means the attribute was not
        // given.
        iconDrawable = typeArray.getResourceId(R.styleable.MeetingCommonItem_left_icon, -1)
        rightValue = typeArray.getString(R.styleable.MeetingCommonItem_right_value)
        typeArray.recycle()

        LayoutInflater.from(context).inflate(R.layout.meetingsdk_common_item, this, true)
        iconView = findViewById(R.id.iv_icon)
        valueView = findViewById(R.id.tv_value)

        // A missing icon is made INVISIBLE, so it keeps its space. The iconDrawable setter only
        // changes the background, so a later assignment does not reveal an icon hidden here.
        if (iconDrawable == -1) {
            iconView?.visibility = View.INVISIBLE
        } else {
            iconView?.visibility = View.VISIBLE
            iconView?.setBackgroundResource(iconDrawable)
        }
        valueView?.text = rightValue
    }
}
