/*
 * Drives MeetingHttpRequest against a local MockWebServer and records what its HttpCallback hears,
 * one string per answer. The get helper queues one canned answer, builds and fires a GET, then
 * pumps the main looper until a new entry appears, so callbacks posted to the main thread get
 * delivered. Tests read the entries in the order the gets were made. The last test removes the
 * active network and expects an error callback, with no request reaching the server.
 */
package cn.norvavio.yun.meeting.common.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** A meeting HTTP request and how each kind of answer reaches its callback. */
@RunWith(RobolectricTestRunner.class)
public class MeetingHttpRequestTest {

    /**
     * Response type for the callback; its field is named after the JSON key access_code so the
     * body fills it.
     */
    public static class Meeting {
        public String access_code;
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * One entry per callback, "ok <code>" on success or "<errorCode> <message>" on failure, shared
     * by all get calls of one test.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void get(MockResponse answer) throws Exception {
        int before = heard.size();
        server.enqueue(answer);
        new MeetingHttpRequest.Builder().url(server.url("/api/v3/meetings/900100").toString()).get()
                .addCallback(new HttpCallback<Meeting>() {
                    @Override
                    public void onSucceed(int what, Meeting response) {
                        heard.add("ok " + response.access_code);
                    }

                    @Override
                    public void onFailed(int what, int errorCode, String errorMsg) {
                        heard.add(errorCode + " " + errorMsg);
                    }
                }).build().request();
        // Waits up to 60 seconds for the list to grow, idling the Robolectric main looper each
        // pass so work posted to it runs; if nothing arrives the loop just ends and the assertions
        // fail.
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && heard.size() == before; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void eachAnswerReachesTheCallbackInItsForm() throws Exception {
        get(new MockResponse().setBody("{\"access_code\":\"900100\"}"));
        get(new MockResponse().setResponseCode(401).setBody("{\"error_msg\":\"session expired\"}"));
        get(new MockResponse().setResponseCode(502).setBody("bad gateway"));

        assertEquals("ok 900100", heard.get(0));
        // A 401 with a JSON error_msg reaches onFailed with the HTTP status as the code and that
        // field as the message.
        assertEquals("401 session expired", heard.get(1));
        // A non-JSON body fixes only the code; the message text is left unchecked.
        assertTrue(heard.get(2), heard.get(2).startsWith("502 "));
    }

    @Test
    public void withoutANetworkNothingIsSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        get(new MockResponse().setBody("{}"));

        // The code -1003 with "network error" is what the missing network should produce, and a
        // request count of 0 shows nothing went out.
        assertEquals("-1003 network error", heard.get(0));
        assertEquals(0, server.getRequestCount());
    }
}
