/*
 * Robolectric tests run the auth-code activation flow and KIMRequestService against two
 * ImHttpServer stubs on local ports that share one State. Each test seeds that State, activates
 * through AuthUtil and, on success, checks that check-in fails without a session id and passes
 * once it is set, then pages through recent chats. Callback results are turned into blocking
 * strings with CompletableFuture.
 */
package com.velberia.kim.core.event.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.startup.AppInitializer;

import com.norvavio.woa.sdk.entry.EntryInitializer;
import com.norvavio.woa.lib.wlog.WLog;
import com.norvavio.woa.lib.wlog.util.LogConfigUtil;
import com.velberia.kim.core.callbacks.AuthUtil;
import com.velberia.kim.core.chat.dto.RecentChat;
import com.velberia.kim.core.event.dto.CheckInResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.im.ImHttpServer;

@RunWith(RobolectricTestRunner.class)
public class KIMRequestServiceTest {
    /**
     * The single State is shared by both servers, so codes and chats seeded in a test are visible
     * on either port.
     */
    private final ImHttpServer.State state = new ImHttpServer.State();
    private ImHttpServer woa;
    private ImHttpServer account;

    @Before
    public void setUp() throws Exception {
        // The SDK entry component is initialized through androidx.startup before the stub servers
        // start and before any request is made.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(EntryInitializer.class);
        woa = new ImHttpServer(state);
        woa.start(18081);
        account = new ImHttpServer(state);
        account.start(18083);
    }

    @After
    public void tearDown() throws Exception {
        // Closing both servers frees ports 18081 and 18083 so the next test's setUp can bind them
        // again.
        woa.close();
        account.close();
    }

    /**
     * Both callbacks complete the same future, prefixed "ok:" or "fail:", so a test compares one
     * string; get throws a TimeoutException if neither callback runs within ten seconds.
     */
    private static String activate(String appId, String code) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        AuthUtil.INSTANCE.activate(appId, code, new AuthUtil.AuthCallback() {
            @Override
            public void onSuccess(String ticket) {
                result.complete("ok:" + ticket);
            }

            @Override
            public void onFail(String reason) {
                result.complete("fail:" + reason);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /**
     * Every callback path yields a string: the result field on success or CommonError, or the
     * throwable's text, which then shows in a failed assertion.
     */
    private static String checkIn() throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        KIMRequestService.getInstance().checkIn(new RequestCallback<CheckInResult>() {
            @Override
            public void onSuccess(CheckInResult r) {
                result.complete(r.getResult());
            }

            @Override
            public void onError(CommonError commonError) {
                result.complete(commonError.getResult());
            }

            @Override
            public void onError(Throwable t) {
                result.complete(t.toString());
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void activationGivesSessionThatOpensCheckInAndChatList() throws Exception {
        state.addAuthCode("app1", "code1", 42L);
        state.addChat(7L, "team", 100L);
        state.addChat(8L, "lunch", 200L);

        String activated = activate("app1", "code1");
        // substring(3) drops the "ok:" prefix, leaving the ticket used as session id.
        assertTrue(activated, activated.startsWith("ok:V02"));
        // a build that is not debuggable writes no session id to the log
        WLog.flush(true);
        for (File log : new File(LogConfigUtil.getInstance(RuntimeEnvironment.getApplication()).getLogPath()).listFiles()) {
            assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(activated.substring(3)));
        }
        // Before setSid is called, check-in reports "userNotLogin" even though activation
        // succeeded.
        assertEquals("userNotLogin", checkIn());

        KIMRequestService.getInstance().setSid(activated.substring(3));
        assertEquals("ok", checkIn());
        // Chats were seeded with 100 and 200; seq 0 with count 1 returns "lunch" (200) and nextSeq
        // 200, and passing 200 next returns chat 7 (100).
        RecentChat.RecentChatList page = KIMRequestService.getInstance().syncGetFullRecentChats(0, 1, false, "", 0);
        assertEquals(1, page.getChats().size());
        assertEquals("lunch", page.getChats().get(0).getChatName());
        assertEquals(200L, page.getNextSeq());
        RecentChat older = KIMRequestService.getInstance().syncGetFullRecentChats(page.getNextSeq(), 10, false, "", 0).getChats().get(0);
        assertEquals(7L, older.getChatId());
    }

    @Test
    public void activationWithUnknownCodeReportsServerMessage() throws Exception {
        // An unknown code gives onFail with the server's message as the reason.
        assertEquals("fail:auth code unknown or used", activate("app1", "nope"));
    }
}
