/*
 * Gives MultiScreenBaseFragment a minimal Model, Holder and Screen and adds the screen to a
 * resumed activity with commitNow. By the time show() returns, the fragment has picked a holder,
 * created its view model and passed that model to the holder. The default configuration expects
 * the phone holder and the sw600dp qualifier the pad one. Back presses reach the holder, which
 * answers with its pad flag.
 */
package cn.norvavio.yun.meetingsdk.common.base.multiscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.meeting.fragment.ViewModelListener;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.base.ModelBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A screen built from a phone or a pad view holder, bound to the screen's own view model. */
@RunWith(RobolectricTestRunner.class)
public class MultiScreenBaseFragmentTest {

    /**
     * initModel stays empty; the tests need the model only to exist and be handed to the holder.
     */
    public static class Model extends MultiScreenViewModel<ModelBase> {
        public Model(Application application) {
            super(application);
        }

        @Override
        public void initModel() {
        }
    }

    /**
     * Records whether it was built as the pad or the phone holder and whatever onViewCreated
     * received. It takes the back press only when it is the pad holder.
     */
    public static class Holder implements ViewModelListener {
        final boolean pad;
        Object model;

        Holder(boolean pad) {
            this.pad = pad;
        }

        @Override
        public void onViewCreated(Object data) {
            model = data;
        }

        @Override
        public boolean onFragmentBackPressed() {
            return pad;
        }
    }

    public static class Screen extends MultiScreenBaseFragment<Holder, Model> {
        @Override
        public Class<Model> getViewModelClass() {
            return Model.class;
        }

        @Override
        public int getLayout() {
            return R.layout.meetingsdk_bottom_feedback;
        }

        @Override
        public Holder getPadViewHolder(View viewRoot) {
            return new Holder(true);
        }

        @Override
        public Holder getPhoneViewHolder(View viewRoot) {
            return new Holder(false);
        }
    }

    private Screen show() {
        // MeetingSDKApp is initialised with the test application before the fragment is added,
        // because commitNow creates the screen's view synchronously.
        MeetingSDKApp.getInstance().init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Screen screen = new Screen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen;
    }

    @Test
    public void aPhoneGetsThePhoneHolderBoundToTheScreensModel() {
        Screen screen = show();
        assertFalse(screen.viewHolder.pad);
        // assertSame proves the holder received the very model instance the screen keeps.
        assertSame(screen.viewModel, screen.viewHolder.model);
        assertFalse(screen.onFragmentBackPressed());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aPadGetsThePadHolderWhichMayTakeTheBackPress() {
        Screen screen = show();
        assertTrue(screen.viewHolder.pad);
        assertTrue(screen.onFragmentBackPressed());
    }
}
