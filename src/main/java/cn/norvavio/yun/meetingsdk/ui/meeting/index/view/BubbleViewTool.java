/*
 * Shows short text bubbles in a container over the meeting, each removed after BUBBLE_SHOW_MS, and
 * toggles a quick chat view. The methods that touch views do nothing before initView has found
 * them. Whether the container shows depends on three inputs: the chat and join-tip switches read
 * from the engine's meeting data, newly added messages, and a layout listener that detects the
 * soft keyboard. While the keyboard shows, the container stays hidden, and hiddenByKeyboard
 * records whether it should come back when the keyboard goes. clear empties the container and
 * drops the keyboard listener.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.index.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The bubbles floating over the meeting (member join tips, chat), each shown for a few seconds,
 * at most three at a time, and the quick chat entry beside them.
 */
public class BubbleViewTool {

    /** How long one bubble stays. */
    public static final long BUBBLE_SHOW_MS = 3000;
    private static final int MAX_BUBBLES = 3;

    private final IMeetingEngine engine;
    private View rootView;
    private LinearLayout bubbleContainer;
    private View quickChatView;
    private View.OnClickListener clickListener;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    private boolean keyboardShown;
    private boolean hiddenByKeyboard;

    public BubbleViewTool(IMeetingEngine engine) {
        this.engine = engine;
    }

    public void initView(View view, boolean visible) {
        rootView = view;
        bubbleContainer = view.findViewById(R.id.ll_bubble_container);
        quickChatView = view.findViewById(R.id.tv_quick_chat);
        bubbleContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The listener is read at click time, so one set later through setClickBubbleViewListener
        // still takes effect.
        bubbleContainer.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    /** Moves the bubbles below the share status bar while it shows. */
    public void adjustBubbleViewPosition(boolean shareBarVisible) {
        if (bubbleContainer == null) return;
        ViewGroup.LayoutParams params = bubbleContainer.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = shareBarVisible ? Dp2Px.convert(bubbleContainer.getContext(), 40) : 0;
            bubbleContainer.setLayoutParams(params);
        }
    }

    public void setClickBubbleViewListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** Hides the bubbles while the soft keyboard takes the lower part of the screen. */
    public void addKeyboardListener() {
        // Returns early if the listener is already added, so repeated calls never stack listeners.
        if (rootView == null || keyboardListener != null) return;
        keyboardListener = () -> {
            int height = rootView.getRootView().getHeight();
            // The keyboard counts as shown when this view is under three quarters of the window
            // root's height. For example, with a root of 2000 px, a view of 1400 px is below 1500,
            // so the keyboard is shown. The height > 0 check skips the time before layout.
            boolean shown = height > 0 && rootView.getHeight() < height * 3 / 4;
            // Visibility changes only when the keyboard state flips, not on every layout pass.
            if (shown != keyboardShown) {
                keyboardShown = shown;
                if (bubbleContainer != null && shown) {
                    // Records whether the keyboard hid a visible container, so closing the
                    // keyboard brings back only what it hid.
                    hiddenByKeyboard = bubbleContainer.getVisibility() == View.VISIBLE;
                    bubbleContainer.setVisibility(View.GONE);
                } else if (bubbleContainer != null && hiddenByKeyboard) {
                    hiddenByKeyboard = false;
                    bubbleContainer.setVisibility(View.VISIBLE);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    public void setChatBubbleViewVisible(boolean chatVisible, boolean joinTipVisible) {
        if (bubbleContainer == null) return;
        // While the keyboard shows, wanted bubbles are only recorded in hiddenByKeyboard, so they
        // appear once it closes.
        hiddenByKeyboard = keyboardShown && (chatVisible || joinTipVisible);
        bubbleContainer.setVisibility((chatVisible || joinTipVisible) && !keyboardShown ? View.VISIBLE : View.GONE);
    }

    /** Applies the meeting's bubble switches (chat, join tips). */
    public void setDataSource() {
        // If there is no engine or no meeting data, the current visibility is left as it is.
        MeetingData data = engine == null ? null : engine.getMeetingData();
        if (data != null) {
            setChatBubbleViewVisible(data.bChat, data.bUserJoinTips);
        }
    }

    public void setQuickChatVisible(boolean visible) {
        if (quickChatView != null) {
            quickChatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideKeyBoard() {
        if (rootView == null) return;
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    public void addMessageToBubbleView(String text) {
        if (bubbleContainer == null) return;
        TextView bubble = new TextView(bubbleContainer.getContext());
        bubble.setText(text);
        bubble.setTextColor(bubbleContainer.getResources().getColor(R.color.meetingsdk_bubble_text));
        bubble.setBackgroundResource(R.drawable.meetingsdk_shape_round_bubble);
        int padding = Dp2Px.convert(bubbleContainer.getContext(), 8);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        // Once MAX_BUBBLES are shown, the oldest child (index 0) goes first. With 3 shown, a
        // fourth message leaves the 2nd, 3rd and 4th.
        if (bubbleContainer.getChildCount() >= MAX_BUBBLES) {
            bubbleContainer.removeViewAt(0);
        }
        bubbleContainer.addView(bubble);
        // As in setChatBubbleViewVisible, a new message is held back while the keyboard shows.
        hiddenByKeyboard = keyboardShown;
        bubbleContainer.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
        // If the bubble was already removed by overflow or clear, removeView finds no such child
        // and does nothing.
        bubbleContainer.postDelayed(() -> bubbleContainer.removeView(bubble), BUBBLE_SHOW_MS);
    }

    public void clear() {
        if (bubbleContainer != null) {
            bubbleContainer.removeAllViews();
        }
        if (rootView != null && keyboardListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
        }
    }
}
