/*
 * A chat input row made of an EditText and a send button. It switches between a wide layout, where
 * the editor fills the row and the button is hidden, and a compact layout, where the editor takes
 * expandedWidth and a larger right margin and the button is shown. A TextWatcher picks the layout:
 * non-empty text selects compact and empty text selects wide. Tapping send hands the trimmed text
 * to the callback, and a true result clears the input. Most mutators post their work to the view's
 * message queue, so they run after pending layout, in the order they were called.
 */
package cn.norvavio.yun.meetingsdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.iInterface.BoolNotifyCallback;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.InputUtil;
import cn.norvavio.yun.meetingbase.util.StringUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;

public class ChatInputView extends FrameLayout implements View.OnClickListener {

    public EditText inputEditText;
    public TextView sendButton;

    /**
     * The width in the editor's layout params, read once after the first global layout.
     * restoreCompactLayout reapplies it, while expandInput overwrites the params with
     * MATCH_PARENT.
     */
    public int expandedWidth;

    public BoolNotifyCallback<String> clickSendCallback;

    /**
     * Pixel margins set in initView. The large right margin is only used by the compact layout,
     * which leaves room beside the editor for the send button.
     */
    public int leftMargin;
    public int rightMargin;

    public int topMargin;
    public int bottomMargin;

    public ChatInputView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ChatInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns the trimmed text, or "" when the editor or its Editable is null, so callers never
     * receive null.
     */
    public String getText() {
        if (inputEditText != null && inputEditText.getText() != null) {
            return inputEditText.getText().toString().trim();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener. Its text is trimmed the same way
        // as in getText, so input of only spaces is passed to the callback as "".
        if (v.getId() == R.id.send_msg_bt) {
            String content = inputEditText.getText().toString().trim();
            // A true result from the callback counts as sent, and expandInput(true) then clears
            // the editor and hides the button. A false result, or no callback at all, leaves the
            // text in place.
            if (clickSendCallback != null && clickSendCallback.success(content)) {
                expandInput(true);
            }
        }
    }

    public void setClickSendListener(BoolNotifyCallback<String> callback) {
        this.clickSendCallback = callback;
    }

    public void setText(String text) {
        // Posting defers the update until after any layout that is already queued. A null text
        // becomes the non-null value returned by CommonUtil.getNotNull before it is used.
        post(new Runnable() {
            @Override
            public void run() {
                String content = CommonUtil.getNotNull(text);
                if (null != inputEditText) {
                    inputEditText.setText(content);
                    inputEditText.requestFocus();
                    // Puts the caret at the end of the new text. For example, "hello" gives a
                    // selection index of 5.
                    inputEditText.setSelection(content.length());
                }
            }
        });
    }

    private void styleInputText() {
        inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        inputEditText.setBackground(null);
        // Removes only the left padding and keeps the other three sides, so the text lines up with
        // the left margin.
        inputEditText.setPadding(0, inputEditText.getPaddingTop(), inputEditText.getPaddingRight(), inputEditText.getPaddingBottom());
    }

    public void expandInput(boolean needClearText) {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != inputEditText) {
                    FrameLayout.LayoutParams params = (LayoutParams) inputEditText.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Uses leftMargin on both sides, so the full-width editor is inset evenly
                    // while the button is hidden.
                    params.setMargins(leftMargin, topMargin, leftMargin, bottomMargin);
                    inputEditText.setLayoutParams(params);
                    if (needClearText) {
                        // Clearing the text fires afterTextChanged with an empty Editable, which
                        // queues another expandInput(false). That second call reapplies the same
                        // layout.
                        inputEditText.setText("");
                    }
                    sendButton.setVisibility(GONE);
                }
            }
        });
    }

    public void clearInputFocus() {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != inputEditText) {
                    inputEditText.clearFocus();
                    InputUtil.hideKeyboard(inputEditText);
                }
            }
        });
    }

    public void restoreCompactLayout(boolean needClearText) {

        post(new Runnable() {
            @Override
            public void run() {
                if (null != inputEditText) {
                    FrameLayout.LayoutParams params = (LayoutParams) inputEditText.getLayoutParams();
                    // afterTextChanged calls this on every edit. The guard skips setLayoutParams,
                    // and the relayout it causes, once the compact width and a visible button are
                    // already in place.
                    if (params.width != expandedWidth || sendButton.getVisibility() != VISIBLE) {
                        params.width = expandedWidth;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        inputEditText.setLayoutParams(params);
                        sendButton.setVisibility(VISIBLE);
                    }
                    if (needClearText) {
                        inputEditText.setText("");
                    }
                }
            }
        });
    }

    public void requestInputFocus() {
        // Uses a 100 ms delay instead of post, so it runs after any tasks that were posted without
        // a delay before it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != inputEditText) {
                    inputEditText.requestFocus();
                    InputUtil.openKeybord(inputEditText, getContext());
                }
            }
        }, 100);
    }

    public void disableEnterAction() {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != inputEditText) {
                    // setImeOptions replaces the whole options value, so only the no-extract-UI
                    // flag remains and any action set earlier is dropped.
                    inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                }
            }
        });
    }

    public void applyStyle() {
        if (null != inputEditText) {
            // Posts to the editor itself, so the styling runs after the editor's pending layout
            // pass.
            inputEditText.post(() -> styleInputText());
        }
    }

    public void initView() {
        // Top and bottom are 8, left is 16 and right is 71, each passed through Dp2Px.convert.
        topMargin = bottomMargin = Dp2Px.convert(getContext(), 8);
        leftMargin = Dp2Px.convert(getContext(), 16);
        rightMargin = Dp2Px.convert(getContext(), 71);

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.meetingsdk_chat_input_view, this, false);
        sendButton = contentView.findViewById(R.id.send_msg_bt);
        inputEditText = contentView.findViewById(R.id.input_et);
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as empty. Any character switches to the compact
                // layout with the send button, and deleting the last character switches back to
                // the wide layout.
                boolean hasContent = s != null && s.length() > 0;
                if (hasContent) {
                    showSendButton();
                } else {
                    expandInput(false);
                }
            }
        });
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // When StringUtil.isEmoji reports true for the inserted text, the whole insertion
                // is dropped by returning "". Returning null keeps the source unchanged.
                if (StringUtil.isEmoji(source.toString())) {
                    return "";
                }
                return null;
            }
        };
        // The length filter runs after the emoji filter and caps the content at 500 chars.
        inputEditText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(500)});
        sendButton.setOnClickListener(this);

        // 记录布局完成后输入框的初始宽度，作为显示发送按钮时的宽度
        inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Captures the width before expandInput replaces it with MATCH_PARENT. The
                // listener then removes itself, so the capture and the initial wide layout happen
                // only once.
                expandedWidth = inputEditText.getLayoutParams().width;
                expandInput(false);
                inputEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The content view was inflated without being attached, so it is added here to fill this
        // FrameLayout.
        addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void showSendButton() {
        restoreCompactLayout(false);
    }

}
