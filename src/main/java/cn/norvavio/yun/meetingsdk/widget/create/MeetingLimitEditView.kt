/*
 * Wraps an EditText with a character limit, a live count and a warning shown at the limit.
 * Attributes set the limit, the hint, the height bounds and which warning mode is used. A length
 * filter stops input at the limit, and a text watcher updates the count and toggles the warning
 * after every change, including changes made through content.
 */
package cn.norvavio.yun.meetingsdk.widget.create

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px
import cn.norvavio.yun.meetingsdk.R

class MeetingLimitEditView @JvmOverloads constructor(
    context: Context,
    atr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, atr, defStyleAttr) {

    private var tipsLayout: RelativeLayout? = null
    private var warnText: TextView? = null
    private var sizeText: TextView? = null
    private var editText: EditText? = null

    private var limitSize = 200
    private var hint: String? = ""
    private var maxHeight = 80
    private var minHeight = 48
    private var fixedWarn = false
    var content: String?
        get() {
            return editText?.text.toString()
        }
        set(value) {
            editText?.setText(value)
        }

    init {
        val typeArray = context.obtainStyledAttributes(atr, R.styleable.MeetingLimitEditView)
        limitSize = typeArray.getInt(R.styleable.MeetingLimitEditView_limit_size, 200)
        hint = typeArray.getString(R.styleable.MeetingLimitEditView_edit_hit)
        // Heights are read as plain integers rather than dimensions, and they pass through
        // Dp2Px.convert before being set on the EditText.
        maxHeight = typeArray.getInt(R.styleable.MeetingLimitEditView_edit_max_height, 80)
        minHeight = typeArray.getInt(R.styleable.MeetingLimitEditView_edit_min_height, 48)
        fixedWarn = typeArray.getBoolean(R.styleable.MeetingLimitEditView_edit_is_fixed_warn, false)
        typeArray.recycle()
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.meetingsdk_limit_edit_view, this, true)
        editText = findViewById(R.id.edit_text)
        tipsLayout = findViewById(R.id.rl_tips)
        warnText = findViewById(R.id.tv_limit_warn)
        sizeText = findViewById(R.id.tv_limit_size)
        editText?.maxHeight = Dp2Px.convert(context, maxHeight)
        editText?.minHeight = Dp2Px.convert(context, minHeight)
        // The filter truncates typed or pasted text, and text set through setText, so the length
        // never goes past limitSize.
        val filters = arrayOf<InputFilter>(
            object : InputFilter.LengthFilter(limitSize) {

            }
        )
        editText?.filters = filters
        hint?.let { editText?.hint = it }
        editText?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    editable?.let {
                        val length = it.toString().length
                        sizeText?.text = "$length/$limitSize"
                        // Because of the filter, this branch is reached at exactly limitSize.
                        // Example with a limit of 200: the 200th character shows "200/200" and the
                        // warning, and deleting one shows "199/200" and hides it. Fixed mode
                        // toggles only the warning text; otherwise the whole tips layout toggles.
                        if (length >= limitSize) {
                            if (fixedWarn) {
                                warnText?.visibility = View.VISIBLE
                            } else {
                                tipsLayout?.visibility = View.VISIBLE
                            }
                        } else {
                            if (fixedWarn) {
                                warnText?.visibility = View.GONE
                            } else {
                                tipsLayout?.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        )
        warnText?.text = "字数已达到上限$limitSize"
        // The watcher fires only on changes, so the starting count is written here.
        sizeText?.text = "0/$limitSize"
        // In fixed mode the tips layout stays visible and its warning starts hidden. Otherwise the
        // warning text is left visible and the hidden tips layout does the toggling.
        tipsLayout?.visibility = if (fixedWarn) View.VISIBLE else View.GONE
        warnText?.visibility = if (fixedWarn) View.GONE else View.VISIBLE
    }
}
