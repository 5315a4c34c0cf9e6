/*
 * Opens the picture gallery activity on a two-image payload and checks where it starts, the
 * view-original button and the long-press download. The first image's origin lives on a
 * MockWebServer; the second has a content URL. The dispatcher records every path it is asked for
 * and answers with a body naming that path, so a saved file's bytes show which URL they came from.
 * page() finds a pager child by its size label, and await() polls while idling the main looper for
 * work that finishes on other threads.
 */
package com.syrotro.ecs.plugin.pictureoperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecs.android.framewrok.util.Md5Util;
import com.syrotro.ecs.plugin.image.ImagePayload;
import com.syrotro.ecs.plugin.image.R;
import com.syrotro.ecs.plugin.pictureoperation.ui.ViewPagerImageViewZQUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void galleryOpensAtItsIndexSwipesShowsAndDownloadsTheOriginal() throws Exception {
        // A concurrent set, because the dispatcher adds to it on the server's threads while the
        // test reads it.
        Set<String> asked = ConcurrentHashMap.newKeySet();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request.getPath());
                return new MockResponse().setBody("picture " + request.getPath());
            }
        });
        // Kept as a string because the saved file is named after the MD5 of this exact URL.
        String origin = server.url("/o0.jpg").toString();
        // index 1 selects the second image; each originSize ends that page's view-original label,
        // which page() matches on.
        ImagePayload payload = JSON.parseObject("{\"index\":1,\"imageList\":["
                + "{\"compressUrl\":\"" + server.url("/c0.jpg") + "\",\"originUrl\":\"" + origin + "\",\"originSize\":\"(2.1M)\"},"
                + "{\"compressUrl\":\"" + server.url("/c1.jpg") + "\",\"originUrl\":\"content://pics/1.jpg\",\"originSize\":\"(3M)\"}]}",
                ImagePayload.class);
        ViewPagerImageViewZQUI gallery = Robolectric.buildActivity(ViewPagerImageViewZQUI.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPagerImageViewZQUI.class)
                        .putExtra("imagePayload", payload)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.img_viewpager);
        // The pager opens at the payload's index.
        assertEquals(1, pager.getCurrentItem());

        // The second image's origin is a content URL, so its download is refused with a toast.
        page(pager, "(3M)").findViewById(R.id.touch_image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        assertEquals("非http开头，下载失败", ShadowToast.getTextOfLatestToast());

        // Pages are found by label rather than by child position, since the pager's child order
        // need not follow item order.
        pager.setCurrentItem(0);
        View first = page(pager, "(2.1M)");
        // Tapping view-original hides the button and fetches the origin URL from the server.
        first.findViewById(R.id.bt_src_image).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.bt_src_image).getVisibility());
        await(() -> asked.contains("/o0.jpg"));

        first.findViewById(R.id.touch_image).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_download).performClick();
        // The success toast comes only once the download has finished, so it is waited for.
        await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The file lands in the app's external Downloads dir as md5(origin).jpg.
        File saved = new File(gallery.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Md5Util.md5(origin) + ".jpg");
        // The saved body is exactly what the dispatcher returned for /o0.jpg.
        assertEquals("picture /o0.jpg", new String(Files.readAllBytes(saved.toPath())));
        server.shutdown();
    }

    /** The page whose "view original" label names the given size. */
    private static View page(ViewPager pager, String originSize) {
        // Throws AssertionError when no child's label ends with the size, for example when that
        // page is not attached to the pager.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView label = pager.getChildAt(i).findViewById(R.id.bt_src_image);
            if (label.getText().toString().endsWith(originSize)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + originSize);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 60 s, idling the main looper each round so posted work such
        // as toasts runs; the final assertion fails if time ran out.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
