/*
 * Robolectric tests of the pdf module, driven through the launcher. openPDF with a local path or
 * an http URL starts DocumentActivity for a result. The viewer's favourite button and its closing
 * report back to the page's answers. The viewer's more menu (a BottomDialog) saves a copy to
 * Downloads or offers the file to other apps. Files are written under the app's files or cache
 * folder, a MockWebServer serves the downloads, and await polls the main looper for work that
 * finishes on a network thread.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.artifex.mupdf.viewer.DocumentActivity;
import com.syrotro.ecs.android.framewrok.util.Md5Util;
import com.syrotro.ecs.plugin.pdf.PdfModule;
import com.syrotro.ecs.widget.BottomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PdfPluginTest {

    /** FileProvider keeps the roots it read first; each test has its own data folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field, so reflection with setAccessible is needed to reach it
        // and clear it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void localPdfOpensInTheViewerAndItsCloseAndFavouriteReachJs() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        // Only a PDF header is written; the close answer below expects the viewer to report one
        // page for it.
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        Activity page = LauncherTest.startLauncher();
        LauncherTest.run(page, "pdf.openPDF {\"filePath\":\"" + pdf.getPath() + "\"}");

        // openPDF starts the viewer for a result, so its closing can come back to the launcher
        // through receiveResult below.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("application/pdf", started.intent.getType());
        DocumentActivity viewer = Robolectric.buildActivity(DocumentActivity.class, started.intent).setup().get();
        // The viewer's name view shows the file name taken from the path.
        TextView name = viewer.getWindow().getDecorView().findViewWithTag("name");
        assertEquals("report.pdf", name.getText().toString());

        viewer.getWindow().getDecorView().findViewWithTag("favorite").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = LauncherTest.answers(page);
        // The favourite answer arrives as a quoted string holding escaped JSON, unlike the close
        // answer below, which is plain JSON.
        assertTrue(shown, shown.endsWith("callback: \"{\\\"action\\\":\\\"favoriteAction\\\"}\"\n"));

        viewer.finish();
        // Robolectric does not pass an activity result back by itself, so the viewer's result code
        // and intent are handed to the launcher the way the system would.
        shadowOf(page).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        shown = LauncherTest.answers(page);
        // Closing reports the page shown and the page count, here page 1 of 1.
        assertTrue(shown, shown.endsWith("callback: {\"action\":\"closeAction\",\"currentPage\":1,\"pageCount\":1}\n"));
    }

    @Test
    public void anEmptyPathIsRefusedAndAReopenedPdfSendsEachFavouriteOnce() throws Exception {
        Activity page = LauncherTest.startLauncher();
        LauncherTest.run(page, "pdf.openPDF {\"filePath\":\"\"}");
        // An empty path is answered with this toast, and no viewer is started.
        assertEquals("PDF文件路径不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        File pdf = new File(page.getCacheDir(), "a.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        LauncherTest.run(page, "pdf.openPDF {\"filePath\":\"" + pdf.getPath() + "\"}");
        // The same file is opened twice, then one favourite broadcast is sent; equal indexOf and
        // lastIndexOf rule out a second favoriteAction answer.
        LauncherTest.run(page, "pdf.openPDF {\"filePath\":\"" + pdf.getPath() + "\"}");
        // setPackage makes the broadcast explicit to this app's package, so its own receiver gets
        // it.
        page.sendBroadcast(new Intent(PdfModule.INTENT_PDF_FAVORITES_RECEIVER).setPackage(page.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        String shown = LauncherTest.answers(page);
        assertEquals(shown, shown.indexOf("favoriteAction"), shown.lastIndexOf("favoriteAction"));
    }

    @Test
    public void httpPdfIsDownloadedUnderAProgressDialogAndAFailedDownloadIsShown() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in queue order: the first request gets the PDF body, the second
        // gets a 404.
        server.enqueue(new MockResponse().setBody("%PDF-1.4\n"));
        server.enqueue(new MockResponse().setResponseCode(404));
        Activity page = LauncherTest.startLauncher();
        String url = server.url("/docs/a.pdf").toString();
        LauncherTest.run(page, "pdf.openPDF {\"filePath\":\"" + url + "\"}");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download runs under a ProgressDialog that is shown as soon as the call is made.
        assertTrue(progress instanceof ProgressDialog);

        // The viewer starts only after the download finishes on another thread, so the test polls
        // for it.
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Uri file = shadowOf(page).getNextStartedActivityForResult().intent.getData();
        // The downloaded file is named by the MD5 of its URL plus ".pdf", so the same URL always
        // gives the same file name.
        assertEquals(Md5Util.md5(url) + ".pdf", file.getLastPathSegment());
        assertEquals("%PDF-1.4\n", new String(page.getContentResolver().openInputStream(file).readAllBytes()));
        // The progress dialog is dismissed once the file is ready.
        assertFalse(progress.isShowing());

        LauncherTest.run(page, "pdf.openPDF {\"filePath\":\"" + server.url("/gone.pdf") + "\"}");
        // Waits for an alert other than the progress dialog, since a ProgressDialog is itself an
        // AlertDialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // A failed download ends in an alert with this title, and no viewer is started.
        assertEquals("PDF文件下载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        server.shutdown();
    }

    @Test
    public void actionSheetSavesACopyToDownloadsOpensWithAnotherAppAndTellsAFailedCopy() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        // getUriForFile fails unless this authority names a provider whose roots cover the files
        // folder; the viewer gets this content URI.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "cn.norvavio.yun.meetingsdk.fileprovider", pdf);
        DocumentActivity viewer = Robolectric.buildActivity(DocumentActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();

        viewer.getWindow().getDecorView().findViewWithTag("more").performClick();
        // The sheet's download entry copies the file into public Downloads under the same name,
        // and the toast ends with the copy's absolute path.
        ShadowDialog.getLatestDialog().findViewById(com.syrotro.ecs.plugin.pdf.R.id.tv_download).performClick();
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "minutes.pdf");
        assertEquals("%PDF-1.4\n", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(copy.getAbsolutePath()));

        viewer.getWindow().getDecorView().findViewWithTag("more").performClick();
        // The open entry starts a chooser that wraps an ACTION_VIEW intent with the same content
        // URI and the PDF type.
        ShadowDialog.getLatestDialog().findViewById(com.syrotro.ecs.plugin.pdf.R.id.tv_open).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals(uri, view.getData());

        // saving the copy that already lies in Downloads keeps it
        new BottomDialog().showBottomDialog(viewer, Uri.fromFile(copy));
        ShadowDialog.getLatestDialog().findViewById(com.syrotro.ecs.plugin.pdf.R.id.tv_download).performClick();
        assertEquals("%PDF-1.4\n", new String(Files.readAllBytes(copy.toPath())));

        // A file URI to a missing file makes the save fail, and a toast tells the user.
        new BottomDialog().showBottomDialog(viewer, Uri.fromFile(new File(pdf.getParent(), "gone.pdf")));
        ShadowDialog.getLatestDialog().findViewById(com.syrotro.ecs.plugin.pdf.R.id.tv_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("保存失败"));
    }

    /** Runs the main looper until the condition holds, as answers come from the network thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 seconds; each round sleeps 20 ms, then runs what the network thread
        // posted to the main looper.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if time ran out before the condition held.
        assertTrue(condition.getAsBoolean());
    }
}
