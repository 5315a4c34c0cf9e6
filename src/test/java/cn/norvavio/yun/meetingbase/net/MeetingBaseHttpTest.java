/*
 * Drives the meetingbase HTTP layer end to end against a fresh MockWebServer per test, covering
 * query and JSON encoding, cookies kept per host tag, cancelling by tag, multipart upload
 * progress, file download and the offline cache fallback. Each test builds a request with
 * HttpRequest.Builder and hands it either callback or downLoadListener, and both append short
 * strings to the shared events list. Answers arrive off the test thread and may be posted to the
 * main looper, so await polls its condition while idling the Robolectric main looper. Assertions
 * then read events and the requests MockWebServer recorded, in arrival order.
 */
package cn.norvavio.yun.meetingbase.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.norvavio.yun.meetingbase.net.http.HttpRequest;
import cn.norvavio.yun.meetingbase.net.http.bean.HttpInItParams;
import cn.norvavio.yun.meetingbase.net.http.callback.IDownLoadListener;
import cn.norvavio.yun.meetingbase.net.http.callback.IHttpCallback;
import cn.norvavio.yun.meetingbase.net.http.download.DownloadManager;
import cn.norvavio.yun.meetingbase.net.http.params.RequestParams;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The meetingbase HTTP layer (HttpRequest → OKRequestManager → Get/Post request → OkHttp) against
 * a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingBaseHttpTest {

    /**
     * Created and started in setUp and shut down in tearDown, so its port can differ between
     * tests; build URLs with url() rather than fixing a port.
     */
    private MockWebServer server;

    /** Collects what the callbacks get: "ok:<code>:<body>", "fail:<content>", "progress:<n>". */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Callbacks can run on a thread other than the test's, which is why events is a
     * CopyOnWriteArrayList that await can read while they append.
     */
    private final IHttpCallback callback = new IHttpCallback() {
        @Override
        public void onSucceed(int what, HttpResponse response) {
            // Any status reaches this path as "ok", including a 500, so the code is kept in the
            // entry for the assertions to tell them apart.
            events.add("ok:" + response.getCode() + ":" + response.getContent());
        }

        @Override
        public void onFailed(int what, HttpResponse response) {
            // Only the content is kept, so a failure entry carries no status code.
            events.add("fail:" + response.getContent());
        }

        @Override
        public void progress(int what, int progressNumber, long totalLength, long currentLength) {
            // The upload test only checks that this reaches 100.
            events.add("progress:" + progressNumber);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Runs after the server is up and before any builder is used; every test relies on the
        // layer having been initialised with default HttpInItParams.
        HttpRequest.init(new HttpInItParams());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Turns a path into an absolute URL on this test's server, keeping any query in the path.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Checks roughly every 10 ms for up to 60 s, idling the main looper on each round so callbacks
     * posted there run. The final assertTrue evaluates done once more, so a condition met in the
     * last round still passes, and a real timeout fails with "timed out" instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * For example, the prefix "ok:" matches "ok:200:{\"n\":1}".
     */
    private void awaitEvent(String prefix) throws InterruptedException {
        await(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    @Test
    public void getSendsQueryAndPostSendsJsonBody() throws Exception {
        // Queued answers are served in order: the GET gets the 200 JSON body and the POST gets the
        // 500.
        server.enqueue(new MockResponse().setBody("{\"n\":1}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));

        // The map is encoded as a query string for a GET, giving id=42.
        new HttpRequest.Builder().get().url(url("/api/info"))
                .params(Collections.singletonMap("id", 42)).hostTag("meeting").build().request(callback);
        awaitEvent("ok:");
        // takeRequest returns requests in arrival order, so this is the GET.
        assertEquals("/api/info?id=42", server.takeRequest().getPath());

        new HttpRequest.Builder().post().url(url("/api/create"))
                .params(Collections.singletonMap("name", "a")).hostTag("meeting").build().request(callback);
        // Waits for the count rather than a prefix, because the 500 also lands as "ok:" and
        // awaitEvent("ok:") would already hold after the first request.
        await(() -> events.size() == 2);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // The same kind of map is sent as a JSON body for a POST.
        assertEquals("{\"name\":\"a\"}", post.getBody().readUtf8());
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        // The base layer hands every status on as is; a 5xx is the caller's to judge.
        assertEquals(List.of("ok:200:{\"n\":1}", "ok:500:down"), events);
    }

    @Test
    public void serverCookiesGoBackToTheSameHostTagOnly() throws Exception {
        // Only the first answer sets a cookie; the assertions check which later request sends it
        // back.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody("1"));
        server.enqueue(new MockResponse().setBody("2"));
        server.enqueue(new MockResponse().setBody("3"));

        // All three requests go to the same server and path; only the host tag differs. Each waits
        // for its own event before the next starts, so the server sees them in loop order.
        for (String hostTag : new String[]{"docs", "docs", "drive"}) {
            // Captured per round because the lambda needs an effectively final value.
            int before = events.size();
            new HttpRequest.Builder().get().url(url("/c")).hostTag(hostTag).build().request(callback);
            await(() -> events.size() == before + 1);
        }
        // Skips the first docs request, which went out before any cookie was stored.
        server.takeRequest();
        // The second docs request sends back the cookie from the first answer.
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
        // The drive request gets no cookie, so cookies are kept per host tag and not per host and
        // port.
        assertEquals(null, server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void cancelTagStopsARunningRequest() throws Exception {
        // Headers are held back 5 s, so the call stays in flight long enough to be cancelled.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(5, TimeUnit.SECONDS));
        new HttpRequest.Builder().get().url(url("/slow")).tag("page").build().request(callback);
        // Blocks until the request has reached the server, so the cancel hits a call already sent
        // rather than one still queued.
        server.takeRequest();

        long start = System.currentTimeMillis();
        HttpRequest.cancelTag("page");
        awaitEvent("fail:");
        // The failure must arrive well inside the 5 s delay, showing the call was cut off rather
        // than allowed to finish.
        assertTrue(System.currentTimeMillis() - start < 3000);
        // The cancelled call reports exactly one event, a failure, and no late success.
        assertEquals(1, events.size());
    }

    @Test
    public void multipartUploadReportsProgressToTheEnd() throws Exception {
        // 64 KiB of zeros, large enough that progress is reported before the end.
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), new byte[64 * 1024]);
        server.enqueue(new MockResponse().setBody("done"));

        // The part name "file" and the temp file's name are checked in the multipart body below.
        new HttpRequest.Builder().post().url(url("/upload")).bodyType(RequestParams.BodyType.MULTIPART)
                .files(Collections.singletonList(file)).build().request(callback);
        awaitEvent("ok:");
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(request.getBody().readUtf8().contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(events.contains("progress:100"));
    }

    /**
     * A failure records only its code, for example "fail:-1002" after a cancel.
     */
    private final IDownLoadListener downLoadListener = new IDownLoadListener() {
        @Override
        public void onDownloading(int progress) {
            events.add("progress:" + progress);
        }

        @Override
        public void onDownloadSuccess() {
            events.add("success");
        }

        @Override
        public void onDownloadFailed(int code, String msg) {
            events.add("fail:" + code);
        }

        @Override
        public void onDownloadCancel() {
            events.add("cancel");
        }
    };

    @Test
    public void downloadWritesFileWithProgress() throws Exception {
        // an earlier cancel of everything does not stop a download started later
        HttpRequest.cancelAll();
        // One non-zero byte at index 100 makes the byte-for-byte check catch shifted or
        // zero-filled output.
        byte[] data = new byte[8 * 1024];
        data[100] = 7;
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/file.bin");

        new HttpRequest.Builder().get().url(url("/file")).downloadFileSavePath(target.getPath()).build()
                .request(downLoadListener);
        awaitEvent("success");
        assertTrue(events.contains("progress:100"));
        // The saved file must match the body exactly.
        assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(target.toPath())));
    }

    @Test
    public void cancelTagStopsADownloadBetweenChunks() throws Exception {
        // 64 chunks of 1 KiB, one every 20 ms, take about 1.3 s, which leaves time to cancel in
        // the middle of the body.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]))
                .throttleBody(1024, 20, TimeUnit.MILLISECONDS));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/slow.bin");

        new HttpRequest.Builder().get().url(url("/slow")).tag("dl").downloadFileSavePath(target.getPath())
                .build().request(downLoadListener);
        // Waiting for the first progress makes the cancel land while the body is still streaming.
        awaitEvent("progress:");
        // Cooperative: the download stops at its next chunk and reports cancel, then failure.
        DownloadManager.getInstance().cancelTag("dl");
        awaitEvent("fail:");
        // The last two events must be the cancel followed by failure code -1002.
        assertEquals(List.of("cancel", "fail:-1002"), events.subList(events.size() - 2, events.size()));
        // The file stops short of the full 64 KiB because writing ended at the cancel.
        assertTrue(target.length() < 64 * 1024);
    }

    @Test
    public void withoutNetworkTheCachedAnswerIsUsedAndOtherwiseTheRequestFails() throws Exception {
        // max-age=0 makes the stored answer stale at once, so reusing it later cannot come from
        // ordinary freshness.
        server.enqueue(new MockResponse().setBody("cached").addHeader("Cache-Control", "max-age=0"));
        new HttpRequest.Builder().get().url(url("/conf")).build().request(callback);
        awaitEvent("ok:");
        // With the server gone, any later success must come from the cache.
        server.shutdown();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric now reports no active network for the layer to check.
        shadowOf(cm).setActiveNetworkInfo(null);
        // /conf was fetched and cached above; /never has no entry in the cache.
        new HttpRequest.Builder().get().url(url("/conf")).build().request(callback);
        new HttpRequest.Builder().get().url(url("/never")).build().request(callback);
        // Three events in total: the first fetch plus the two offline requests.
        await(() -> events.size() == 3);
        assertTrue(events.contains("ok:200:cached"));
        // Nothing in the cache: OkHttp answers 504 Unsatisfiable Request.
        assertTrue(events.toString(), events.contains("ok:504:"));
    }
}
