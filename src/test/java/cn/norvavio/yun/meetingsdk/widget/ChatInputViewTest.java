/*
 * Exercises ChatInputView placed in a plain activity: text in inputEditText drives the send
 * button's visibility, and the boolean returned by the click-send listener decides whether the
 * input is cleared.
 */
package cn.norvavio.yun.meetingsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cn.norvavio.yun.meetingsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The in-meeting chat input: emoji are refused, text brings the send button, a taken message clears it. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputViewTest {

    @Test
    public void sendIsShownForTextAndClearsOnlyWhenTaken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatInputView input = new ChatInputView(activity);
        activity.setContentView(input);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        // take is an array so the lambda can read a value the test flips later; the listener
        // records each send and returns take[0].
        boolean[] take = {false};
        input.setClickSendListener(text -> sent.add(text) && take[0]);

        // A character written as a UTF-16 surrogate pair, then padded text, leaves getText at
        // hello, so the pair is removed and the surrounding spaces are trimmed.
        input.inputEditText.append("\uD83D\uDE00");
        input.inputEditText.append("  hello ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", input.getText());
        assertEquals(View.VISIBLE, input.sendButton.getVisibility());

        // This send happens while take is false, so the listener returns false and the text stays.
        input.findViewById(R.id.send_msg_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", input.getText());

        take[0] = true;
        input.sendButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both clicks reached the listener, giving two entries, and the true result of the second
        // cleared the input and hid the button.
        assertEquals(List.of("hello", "hello"), sent);
        assertEquals("", input.getText());
        assertEquals(View.GONE, input.sendButton.getVisibility());
    }
}
