/*
 * Sends a meeting request through the privatization path, with a MockWebServer acting as the
 * deployment's gateway. The test points the "meeting" host tag at the server with encryption on
 * and fires a GET for an api path. The Gateway dispatcher opens the sealed headers with the RSA
 * private key, reads the method and api, and replies with an AES-sealed body built from the api's
 * last path segment. The assertions check the opened body in the callback, the original method and
 * path at the gateway, and a POST to the root on the wire. The host map is shared singleton state,
 * so the original entry is restored afterwards.
 */
package cn.norvavio.yun.meeting.common.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A request to a host tag that the deployment marks encrypted goes out sealed with the deployment's public key
 * (assets/entry.json), and the sealed answer comes back open.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatizationTransportTest {

    /** The private half of the key pair whose public half assets/entry.json carries. */
    private static final String DEPLOYMENT_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgDPVbSUNBEGevxKPWjmoKLL0EK6QMUCnuDl+dkAnguHOJa3a+lP1aX1onVwfVpleIlFNvgFzDVzW0Tn27ZjIe41ot59/eVzXezSz345Fhh2LOS3opOZ0t+upkHrKOCtglYJ9QvqBVoudVyeICKvSWCMCwfvx5UKinHLUDD/O5ir+BLM2Fl3GdCGDLZAdMR6jzPm701DODn9q6ryvmGeTsuwNSSVhxIO3QILOvh0T/NcbyeynicwpaBbyJAHMrURKWxriQVip3K5GelkaCcmcSX3fJsemIeHMgIfNDqYJ1uVA37jaWS0pjECGE0yoUkSwg7LQk+Jy3lEC+2HWl3P4pTPo37NPImgKBZZC43ahISMLSlaydQat6xbUAmvKJtiC+D6FeJQuCJqfnJ/f0MlVQLmSrItBCIWY3eWfF+nHBFOSpMnbn4+SrujagHc45JTYHnWGVOWDbDLWlKpcs5FRLlNzmb49BGz1fUMJRV/uVpjKKbL0ncnd30GO4wYB83BaDvwmtegm7TOUxSQt81+zcQ9KiYcHoSPiK73Hy6GBCECO/SRXoIQpV5IHBDFenUhCTAotEadhtWUPWo2KgjdlhWWudYBn3HrdK7rQQ3HMCYqJZyWemLv8zPHY3SMIImQxPWg2LmA2FzZpKpBpEU/MvGATbm/Qdd7MP4IkpOdgDl28K84EEG1rL2+iW5G0F6T6L7Tr0V2iOLmVeHVNFZR5RJJlwsI1+JQagJF35KbaVd6kip8fcMnwVgbl0WxeNhvSMpPidpdZ53ECLQJ2u6vi2Q0OR0Zr4ouiSCz1WJ=";

    /**
     * Callback response type, filled from the access_code key of the opened body.
     */
    public static class Meeting {
        public String access_code;
    }

    /** The private deployment's gateway: opens the request, answers the api it names, seals the answer. */
    static class Gateway extends Dispatcher {
        /**
         * Method and api from the last request; written on the server's thread and read on the
         * test thread, hence volatile.
         */
        volatile String api;

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                // Encryption-Parameters carries a Base64, RSA-sealed JSON object holding the AES
                // key and iv; the PKCS8 private key opens it.
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.getDecoder().decode(DEPLOYMENT_PRIVATE_KEY))));
                JsonObject keys = JsonParser.parseString(new String(rsa.doFinal(
                        Base64.getDecoder().decode(request.getHeader("Encryption-Parameters"))), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // API-Parameters is the AES-sealed JSON naming the real method and api, which the
                // outer request does not show.
                JsonObject params = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, keys, request.getHeader("API-Parameters")))
                        .getAsJsonObject();
                api = params.get("method").getAsString() + " " + params.get("api").getAsString();
                // Takes the text after the last slash: "GET /api/v3/meetings/900100" gives
                // "900100", echoed back as access_code.
                String code = api.substring(api.lastIndexOf('/') + 1);
                // The Encryption header set to 1 flags the body as sealed, and the body is sealed
                // with the same key and iv the request carried.
                return new MockResponse().setHeader("Encryption", "1")
                        .setBody(aes(Cipher.ENCRYPT_MODE, keys, "{\"access_code\":\"" + code + "\"}"));
            } catch (Exception e) {
                // Any failure to open or parse becomes a 400 carrying the exception text, so the
                // client reports it through onFailed instead of hanging.
                return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
            }
        }

        /**
         * AES-CBC with PKCS5 padding, using the UTF-8 bytes of private_key as the key and of iv as
         * the iv; encrypting returns Base64 text and decrypting takes Base64 text. The init call
         * throws if the key is not a valid AES length or the iv is not 16 bytes.
         */
        private static String aes(int mode, JsonObject keys, String text) throws Exception {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(mode, new SecretKeySpec(keys.get("private_key").getAsString().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(keys.get("iv").getAsString().getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(aes.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anEncryptedHostIsReachedThroughTheGatewayWithSealedParameters() throws Exception {
        MockWebServer server = new MockWebServer();
        Gateway gateway = new Gateway();
        server.setDispatcher(gateway);
        // Saves the current entry for the tag so the finally block can restore it; it may be null.
        PrivatizationConfigBean meeting = PrivatizationConfig.INSTANCE.getPrivatizationMap().get("meeting");
        PrivatizationConfig.INSTANCE.getPrivatizationMap().put("meeting",
                new PrivatizationConfigBean(server.url("/").toString(), true, "/"));
        try {
            MeetingSDKApp.getInstance().init(RuntimeEnvironment.getApplication());
            // One-slot array so the anonymous callback can store the result that the loop below
            // polls.
            String[] code = new String[1];
            new MeetingHttpRequest.Builder().hostTag("meeting").api("/api/v3/meetings/900100").get()
                    .addCallback(new HttpCallback<Meeting>() {
                        @Override
                        public void onSucceed(int what, Meeting response) {
                            code[0] = response.access_code;
                        }

                        @Override
                        public void onFailed(int what, int errorCode, String errorMsg) {
                            code[0] = errorCode + " " + errorMsg;
                        }
                    }).build().request();
            // Pumps the main looper until the callback writes a result or 60 seconds pass.
            for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && code[0] == null; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            assertEquals("900100", code[0]);
            assertEquals("GET /api/v3/meetings/900100", gateway.api);
            // The recorded wire request shows that the GET was carried as a POST to "/".
            RecordedRequest sent = server.takeRequest();
            assertEquals("POST", sent.getMethod());
            assertEquals("/", sent.getPath());
            assertTrue(sent.getHeader("Encryption-Algorithm").length() > 0);
        } finally {
            // Puts back the saved entry, or removes the test entry if none existed, so later tests
            // see the map as it was.
            if (meeting != null) {
                PrivatizationConfig.INSTANCE.getPrivatizationMap().put("meeting", meeting);
            } else {
                PrivatizationConfig.INSTANCE.getPrivatizationMap().remove("meeting");
            }
            server.shutdown();
        }
    }
}
