/*
 * Checks four shared dialogs against a bare FragmentActivity. FitWidthDialog caps its window width
 * and passes its positive click to a listener. ReuploadDialog and TipDialog fill in their labels.
 * CountdownDialog is driven by advancing the main looper clock, and SelectItemDialog2 hands its
 * checked rows, keyed by id, to its listener. Each dialog is shown before its views are read or
 * clicked.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own freshly set up
     * activity.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    /**
     * Moves the main looper clock forward by the given time and runs the delayed work that falls
     * due, which is what drives the countdown timer.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The qualifiers fix a 400dp-wide screen at xhdpi, a density of 2, so the screen is 800px wide
     * and 311dp is 622px.
     */
    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void fitWidthDialogIsCappedAt311dpAndPositiveReachesTheListener() {
        boolean[] yes = {false};
        FitWidthDialog dialog = new FitWidthDialog(activity, new DialogParams<Boolean>().setMessage("m").setPositiveTxt("ok"));
        dialog.setYesOnclickListener(data -> yes[0] = true);
        dialog.show();
        // 83% of 800px is 664px, more than 311dp = 622px
        assertEquals(622, dialog.getWindow().getAttributes().width);
        // One click on the positive button both calls the yes listener and closes the dialog.
        dialog.findViewById(R.id.meetingbase_dialog_positive).performClick();
        assertTrue(yes[0]);
        assertFalse(dialog.isShowing());

        // ReuploadDialog takes only the message; the dialog sets its own positive label.
        ReuploadDialog reupload = new ReuploadDialog(activity, "upload failed");
        reupload.show();
        assertEquals("重新上传", ((TextView) reupload.findViewById(R.id.meetingbase_dialog_positive)).getText().toString());
        assertEquals("upload failed", ((TextView) reupload.findViewById(R.id.meetingbase_dialog_message)).getText().toString());
    }

    @Test
    public void tipDialogHidesEmptyTitleAndDismissesOnItsButton() {
        View[] clicked = {null};
        // The title is null, so the title view is expected to end up hidden.
        TipDialog dialog = new TipDialog(activity, null, "meeting full").setPositiveListener(v -> clicked[0] = v);
        dialog.show();
        assertEquals(View.GONE, dialog.titleView.getVisibility());
        assertEquals("meeting full", dialog.messageView.getText().toString());
        assertEquals("我知道了", dialog.positiveView.getText().toString());
        // The listener receives the clicked view itself, and the dialog then dismisses.
        dialog.positiveView.performClick();
        assertEquals(dialog.positiveView, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void countdownDialogTicksEverySecondThenFinishes() {
        List<Integer> ticks = new ArrayList<>();
        boolean[] finished = {false};
        // The count starts at three seconds; the listener gets every tick and then the finish.
        CountdownDialog dialog = new CountdownDialog(activity, new DialogParams<>(), 3);
        dialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void untilFinishTime(int seconds) {
                ticks.add(seconds);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        dialog.show();
        // At 2.1 s the count has not run out, so onFinish must not have fired yet.
        idle(2100);
        assertFalse(finished[0]);
        // 3.3 s in all is past the 3 s mark, so onFinish has run.
        idle(1200);
        assertTrue(finished[0]);
        // 3 is reported twice, and the count then falls by one each second down to 0.
        assertEquals(Arrays.asList(3, 3, 2, 1, 0), ticks);

        // no time left: finishes at once, without a timer
        finished[0] = false;
        dialog.setSeconds(0);
        dialog.startCountdown();
        assertTrue(finished[0]);
    }

    @Test
    public void selectDialogHandsTheCheckedItemsByIdToItsListener() {
        HashMap<Integer, IdName> got = new HashMap<>();
        SelectItemDialog2 dialog = new SelectItemDialog2(activity, new DialogParams<>());
        dialog.setItems(Arrays.asList(new IdName(100, "mute all"), new IdName(101, "no sharing")));
        dialog.setListener(got::putAll);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.select_items_view);
        // A RecyclerView creates no rows until it is measured and laid out, so this has to happen
        // before getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        // Row 1 is the second item, id 101. Only that row is checked, so the listener's map holds
        // just that one entry.
        list.getChildAt(1).performClick();
        dialog.findViewById(R.id.meetingbase_dialog_positive).performClick();
        assertEquals(1, got.size());
        assertEquals("no sharing", got.get(101).name);
    }
}
