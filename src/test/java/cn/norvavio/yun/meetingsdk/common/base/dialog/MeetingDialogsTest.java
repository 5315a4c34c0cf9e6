/*
 * Checks the SDK's dialogs under Robolectric, each test building its own dialog on a resumed
 * FragmentActivity. LoadingDialog reacts to CloseDialog events on the default EventBus and to its
 * overtime timer. BottomMenuDialog routes its feedback entry through the IFragmentCallback set on
 * MeetingSDKApp, and the select dialogs hand checked items to their listeners. DialogFragments are
 * dropped when the activity is recreated. Timers and fragment transactions run only when the test
 * idles the main looper, so the idle calls mark the points where each assertion applies.
 */
package cn.norvavio.yun.meetingsdk.common.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.base.MeetingPhoneDatePickerviewDialog;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog;
import cn.norvavio.yun.meetingsdk.common.base.dialog.common.BottomMenuDialog;
import cn.norvavio.yun.meetingsdk.common.base.dialog.common.LoadingDialog;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool.ChatInputBottomSheet;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingDialogsTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void aLoadingDialogClosesOnTheCloseEventOfItsOwnTag() {
        LoadingDialog dialog = new LoadingDialog(activity);
        // The dialog closes only for a CloseDialog whose tag equals this from-tag, so the event
        // for "detail" leaves it showing.
        dialog.setFromTag("booking");
        dialog.show();

        EventBus.getDefault().post(new CloseDialog("detail"));
        assertTrue(dialog.isShowing());
        EventBus.getDefault().post(new CloseDialog("booking"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aLoadingDialogLeftOpenTooLongClosesWithItsTip() {
        LoadingDialog dialog = new LoadingDialog(activity);
        // With a 15000 ms timeout, idling 14000 ms keeps the dialog open. The further 1000 ms
        // reaches 15000, which closes it and toasts the given tip.
        dialog.setOverTimeConfig(15000, "加载超时");
        dialog.show();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14000));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
        assertEquals("加载超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFeedbackEntryOpensTheFeedbackPageWhenTheHostCanShowIt() {
        List<String> opened = new ArrayList<>();
        // The dynamic proxy implements IFragmentCallback by recording each called method's name
        // with its arguments and returning null. The test can then compare exactly what the menu
        // asked the host to do.
        IFragmentCallback host = (IFragmentCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IFragmentCallback.class}, (proxy, method, args) -> {
                    opened.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                });
        BottomMenuDialog menu = new BottomMenuDialog(activity);
        menu.show();

        // With no fragment callback set, clicking the feedback entry neither opens anything nor
        // dismisses the menu.
        MeetingSDKApp.getInstance().setFragmentCallback(null);
        menu.findViewById(R.id.item_tv_help_feedback).performClick();
        assertTrue(menu.isShowing());

        MeetingSDKApp.getInstance().setFragmentCallback(host);
        menu.findViewById(R.id.item_tv_help_feedback).performClick();
        // One recorded call: showWebFragment with the feedback page address, true and an empty
        // string. After it, the menu dismisses itself.
        assertEquals("[showWebFragment [https://meeting.example/meeting/view/homepage/feedback?source=homepage, true, ]]",
                opened.toString());
        assertFalse(menu.isShowing());
        // Resets the callback on the shared MeetingSDKApp instance so later tests start with no
        // host set.
        MeetingSDKApp.getInstance().setFragmentCallback(null);
    }

    @Test
    public void selectItemDialogsHandTheCheckedItemsToTheirListener() {
        List<HashMap<Integer, IdName>> picked = new ArrayList<>();
        BaseSelectItemDialog select = new BaseSelectItemDialog();
        select.items.add(new IdName(1, "麦克风"));
        select.items.add(new IdName(2, "摄像头"));
        // No row is touched, yet the positive button hands over a map keyed by both IdName ids, 1
        // and 2. HashMap iterates these small Integer keys in ascending order, which keeps the
        // "[1, 2]" string stable.
        select.positiveListener = picked::add;
        select.show(activity.getSupportFragmentManager(), "select");
        shadowOf(Looper.getMainLooper()).idle();
        select.requireView().findViewById(R.id.positiveTextView).performClick();
        assertEquals("[1, 2]", picked.get(0).keySet().toString());

        // with no list the plain dialog hides it and hands over null
        BaseDialog plain = new BaseDialog(activity);
        plain.title = "上传";
        plain.itemSelectListener = picked::add;
        plain.show();
        assertEquals("上传", plain.titleView.getText().toString());
        plain.positiveButton.performClick();
        // picked.get(1) is the argument of the second listener call. Null here shows the plain
        // dialog passed null rather than an empty map.
        assertNull(picked.get(1));
        assertFalse(plain.isShowing());
    }

    @Test
    public void dialogsTheSystemRebuildsWithoutTheirListenersClose() {
        // A separate controller is needed because recreate() acts on it. Each of the three dialogs
        // is shown without listeners or with a null argument. The test expects none of them under
        // its tag after recreation.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        BaseSelectItemDialog select = new BaseSelectItemDialog();
        select.items.add(new IdName(1, "麦克风"));
        select.show(fragments, "select");
        new MeetingPhoneDatePickerviewDialog(null).show(fragments, "picker");
        new ChatInputBottomSheet(null).show(fragments, "chat");
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The old FragmentManager belongs to the destroyed activity, so it is fetched again from
        // the recreated one.
        fragments = controller.get().getSupportFragmentManager();
        assertNull(fragments.findFragmentByTag("select"));
        assertNull(fragments.findFragmentByTag("picker"));
        assertNull(fragments.findFragmentByTag("chat"));
    }
}
