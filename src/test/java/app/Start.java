package app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start command (not part of the test suite; Robolectric's native graphics run on x86-64 Linux):
 * <pre>mvn -B test -Dtest=Start [-Dcall='module.method {json}']</pre>
 * starts the app from its manifest, opens the launcher, runs the call as if entered there, and writes
 * target/start/launcher.png and target/start/launcher-views.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The stand-in servers of stubs/servers start here, on 127.0.0.1, as they come in.
        Activity page = LauncherTest.startLauncher();
        String call = System.getProperty("call", "");
        if (!call.isEmpty()) {
            LauncherTest.run(page, call);
        }
        File out = new File("target/start");
        out.mkdirs();
        View root = page.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (OutputStream png = new FileOutputStream(new File(out, "launcher.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        Files.write(new File(out, "launcher-views.txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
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
