package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The start command (not part of the test suite; Robolectric's native graphics run on x86-64 Linux):
 * <pre>mvn -B test -Dtest=Start [-Dcall='module.method {json} ; module.method {json}'] [-Dmeeting=CODE] [-Dqualifiers=...]</pre>
 * (-Dmeeting: a meeting with that code, hosted and started by another account on the meeting socket stand-in;
 * -Dqualifiers: Robolectric's device qualifiers, e.g. w1280dp-h800dp-land for a pad) starts the stand-in servers and the app from its manifest, opens the launcher, runs each call as if entered there,
 * and writes target/start/launcher.png and launcher-views.txt, and screen.png and screen-views.txt for a screen
 * the calls opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            // the device to run on, e.g. w1280dp-h800dp-land for a pad
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        String meeting = System.getProperty("meeting", "");
        if (meeting.isEmpty()) {
            // the stand-in sign-in service and meeting server, on the ports assets/entry.json names
            MeetingHttpStandIn meetingServer = new MeetingHttpStandIn(System.getProperty("sessionKey", "start"), 18083, 18084);
            try {
                start(new File("target/start"));
            } finally {
                meetingServer.stop();
            }
            return;
        }
        // with a meeting: the meeting port is the meeting socket stand-in, which passes plain
        // HTTP on to the meeting server behind it; the meeting is hosted by another account
        // ("host") whose socket is in it before the calls run
        MeetingHttpStandIn meetingServer = new MeetingHttpStandIn(System.getProperty("sessionKey", "start"), 18083, 18085);
        MeetingSocketServer sockets = new MeetingSocketServer().start(18084, 18085);
        meetingServer.hostMeeting(meeting, "host");
        WebSocket host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(meeting, "host")).build(),
                new WebSocketListener() {
                });
        try {
            start(new File("target/start"));
        } finally {
            host.close(1000, null);
            sockets.close();
            meetingServer.stop();
        }
    }

    private static void start(File out) throws Exception {
        Activity page = LauncherTest.startLauncher();
        for (String call : System.getProperty("call", "").split(" ; ")) {
            if (!call.trim().isEmpty()) {
                LauncherTest.run(page, call.trim());
                // answers that come back from the stand-in servers
                settle();
            }
        }
        out.mkdirs();
        write(page, out, "launcher");
        // a screen the calls opened (e.g. the meeting SDK's MeetingActivity)
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            // what the screen loads from the stand-in servers (e.g. a meeting's join)
            settle();
            write(opened, out, "screen");
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void write(Activity page, File out, String name) throws Exception {
        View root = page.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        Files.write(new File(out, name + "-views.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(tree);
    }

    private static void dump(View view, String indent, StringBuilder tree) {
        tree.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                tree.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view.getTag() != null) {
            tree.append(" tag=").append(view.getTag());
        }
        tree.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            tree.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            tree.append(" text=\"").append(text.getText().toString().replace("\n", "\\n")).append('"');
            if (text.getText().length() == 0 && text.getHint() != null) {
                tree.append(" hint=\"").append(text.getHint()).append('"');
            }
        }
        tree.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", tree);
            }
        }
    }
}
