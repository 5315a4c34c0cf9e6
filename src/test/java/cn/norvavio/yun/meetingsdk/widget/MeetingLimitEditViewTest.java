/*
 * Builds MeetingLimitEditView with a limit of 5 through attributes and checks the counter text,
 * the cut at the limit, and which warning view is visible. The view helper chooses
 * edit_is_fixed_warn for each test.
 */
package cn.norvavio.yun.meetingsdk.widget;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingLimitEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The edit view's length limit: input stops at the limit and the warning shows there. */
@RunWith(RobolectricTestRunner.class)
public class MeetingLimitEditViewTest {

    private MeetingLimitEditView view(boolean fixedWarn) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.limit_size, "5")
                .addAttribute(R.attr.edit_is_fixed_warn, String.valueOf(fixedWarn))
                .build();
        return new MeetingLimitEditView(RuntimeEnvironment.getApplication(), attrs);
    }

    @Test
    public void inputStopsAtTheLimitAndWarns() {
        // Without the fixed warning the whole tips row starts hidden.
        MeetingLimitEditView edit = view(false);
        View tips = edit.findViewById(R.id.rl_tips);
        assertEquals(View.GONE, tips.getVisibility());

        ((EditText) edit.findViewById(R.id.edit_text)).append("abcdefgh");
        assertEquals("abcde", edit.getContent());
        assertEquals("5/5", ((TextView) edit.findViewById(R.id.tv_limit_size)).getText().toString());
        assertEquals(View.VISIBLE, tips.getVisibility());

        // setContent replaces the text; at three of five the row hides again.
        edit.setContent("abc");
        assertEquals("3/5", ((TextView) edit.findViewById(R.id.tv_limit_size)).getText().toString());
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void fixedWarnKeepsTheRowAndTogglesOnlyTheWarning() {
        MeetingLimitEditView edit = view(true);
        View warn = edit.findViewById(R.id.tv_limit_warn);
        assertEquals(View.GONE, warn.getVisibility());
        // With the fixed warning, six characters against a limit of 5 show tv_limit_warn while
        // rl_tips is visible.
        edit.setContent("abcdef");
        assertEquals(View.VISIBLE, warn.getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_tips).getVisibility());
    }
}
