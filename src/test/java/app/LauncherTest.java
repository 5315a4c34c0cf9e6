/*
 * Robolectric tests that drive the app's launcher page as a user would. startLauncher builds the
 * activity the manifest marks for launching. run types a "module.method {json}" call into the view
 * tagged call, clicks the view tagged run and drains the main looper. answers then reads the text
 * tagged answers. The tests cover a notification call, an image gallery call, and answers to
 * malformed calls; PdfPluginTest and Start reuse these helpers.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syrotro.ecs.plugin.pictureoperation.ui.ViewPagerImageViewZQUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The launcher named by the manifest, started as the system starts it. */
    static Activity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, so the class to start is
        // read from its component rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> page =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the window visible, so the tagged views
        // exist and can be clicked.
        return Robolectric.buildActivity(page, launch).setup().get();
    }

    /** Enters a call on the page and presses Run, as a user would; returns what the page shows. */
    static String run(Activity page, String call) {
        ((TextView) page.getWindow().getDecorView().findViewWithTag("call")).setText(call);
        page.getWindow().getDecorView().findViewWithTag("run").performClick();
        // Idling the main looper runs the work the click posted, so the answer is on screen before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answers(page);
    }

    static String answers(Activity page) {
        return ((TextView) page.getWindow().getDecorView().findViewWithTag("answers")).getText().toString();
    }

    @Test
    public void notificationCallIsAnsweredOnScreenAndAgainOnTap() throws Exception {
        Activity page = startLauncher();
        // The application object Robolectric made must be the manifest's MainApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        String shown = run(page, "notification.notification {\"title\":\"Standup\",\"text\":\"in 5 min\","
                + "\"channelId\":\"c1\",\"channelName\":\"Meetings\",\"groupId\":\"g1\",\"extData\":\"room 7\"}");
        // The call is answered at once with an empty callback value; the extData only comes back
        // later, when the notification is tapped.
        assertTrue(shown, shown.endsWith("callback: \"\"\n"));

        NotificationManager manager = page.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Standup", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent acts as the user's tap; the page then shows a second callback
        // carrying the extData "room 7".
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers(page), answers(page).endsWith("callback: \"room 7\"\n"));
    }

    @Test
    public void imageCallOpensTheGalleryAtItsIndex() throws Exception {
        Activity page = startLauncher();
        // Nothing here waits for the image URLs to load; only the gallery's page count and start
        // index are checked.
        run(page, "image.openImage {\"index\":1,\"imageList\":[{\"compressUrl\":\"http://127.0.0.1:9/c0.jpg\","
                + "\"originSize\":\"(1M)\"},{\"compressUrl\":\"http://127.0.0.1:9/c1.jpg\",\"originSize\":\"(2M)\"}]}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewPagerImageViewZQUI.class.getName(), started.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(ViewPagerImageViewZQUI.class, started).setup().get();
        ViewPager pager = gallery.findViewById(com.syrotro.ecs.plugin.image.R.id.img_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 from the call opens the gallery on its second page.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void emptyModuleNameAndBadJsonAreAnsweredAsErrors() throws Exception {
        Activity page = startLauncher();
        // A call that starts with '.' has an empty module name before the dot.
        assertTrue(run(page, ".notification {}").endsWith("error: no module name\n"));
        String shown = run(page, "notification.notification {\"title\":");
        assertTrue(shown, shown.contains("error: bad JSON"));
        // Neither rejected call posts a notification.
        assertTrue(shadowOf(page.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
