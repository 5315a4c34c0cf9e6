/*
 * Builds a MeetingCommonEditItem from an attribute set and follows which listener the right-side
 * icon calls as the right-hand text changes.
 */
package cn.norvavio.yun.meetingsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingCommonEditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A booking form row: its default value keeps the expand action, any other value offers to clear it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCommonEditItemTest {

    @Test
    public void changedValueSwapsTheIconActionToClose() {
        // def_value gives the text the row starts with, and showBottomDivider set to false hides
        // the divider.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.left_text, "重复")
                .addAttribute(R.attr.def_value, "不重复")
                .addAttribute(R.attr.showBottomDivider, "false")
                .build();
        MeetingCommonEditItem item = new MeetingCommonEditItem(RuntimeEnvironment.getApplication(), attrs);
        List<String> clicks = new ArrayList<>();
        item.setExpandViewClickListener(v -> clicks.add("expand"));
        item.setCloseViewClickListener(v -> clicks.add("close"));
        View icon = item.findViewById(R.id.iv_right);
        assertEquals("不重复", ((TextView) item.findViewById(R.id.tv_right)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.v_divider).getVisibility());

        // Trace: a value other than the default sends the icon click to close, setting the default
        // again sends it to expand, and after setShowClose(false) a non-default value still gives
        // expand.
        item.setRightStr("每天");
        icon.performClick();
        item.setRightStr("不重复");
        icon.performClick();
        item.setShowClose(false);
        item.setRightStr("每周");
        icon.performClick();
        assertEquals(List.of("close", "expand", "expand"), clicks);
        // performClick returns true when a click listener ran, so rl_right has a listener of its
        // own.
        assertTrue(item.findViewById(R.id.rl_right).performClick());
    }
}
