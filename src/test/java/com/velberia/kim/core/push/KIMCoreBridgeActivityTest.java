/*
 * Drives KIMCoreBridgeActivity with a notification-click intent under Robolectric and checks both
 * ways the click can go. When the app's KIMCorePushEventListener returns true, the click goes to
 * that listener alone, tagged with the push channel of the last token handed to
 * KIMCorePushController, and no activity is started. With no listener, the bridge starts an intent
 * that carries the click's path, query and extras under the app router's scheme and host.
 */
package com.velberia.kim.core.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norvavio.woa.sdk.push.PushToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import push.impl.PushMessage;

/** A push notification's click, as it lands on the bridge activity the notification opens. */
@RunWith(RobolectricTestRunner.class)
public class KIMCoreBridgeActivityTest {

    @After
    public void tearDown() {
        // The controller is a process-wide instance, so without clearing the listener and token
        // here, one test's listener would take the next test's click.
        KIMCorePushController.getInstance().setKimCorePushEventListener(null);
        KIMCorePushController.getInstance().onReceivedToken(null);
    }

    private static Intent click() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KIMCoreBridgeActivity.class);
        // The push address has scheme push, host im, path /chat and a chat_id query, and the
        // routing test expects the path and query carried over unchanged.
        intent.setData(Uri.parse("push://im/chat?chat_id=42"));
        intent.putExtra("msg_id", "7");
        return intent;
    }

    @Test
    public void theAppListenerGetsTheClickWithThePushChannelItCameThrough() {
        PushToken token = new PushToken();
        token.type = "vendor-a";
        token.token = "t-1";
        KIMCorePushController.getInstance().onReceivedToken(token);
        List<String> heard = new ArrayList<>();
        KIMCorePushController.getInstance().setKimCorePushEventListener(new KIMCorePushEventListener() {
            @Override
            public boolean onNotificationMessageClicked(KIMCorePushType type, Intent pushIntent) {
                // Records the channel name and the msg_id extra together, so one assertion shows
                // that both the token's type and the original intent reached the listener.
                heard.add(type.name + ":" + pushIntent.getStringExtra("msg_id"));
                return true;
            }

            @Override
            public void onReceivedMessage(PushMessage pushMessage) {
            }
        });

        ActivityController<KIMCoreBridgeActivity> bridge = Robolectric.buildActivity(KIMCoreBridgeActivity.class, click()).setup();
        assertEquals(1, heard.size());
        assertEquals("vendor-a:7", heard.get(0));
        // The listener returned true, so the bridge is expected to open nothing of its own.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        bridge.stop();
        // Once stopped, the bridge is expected to be finishing rather than staying in the back
        // stack.
        assertTrue(bridge.get().isFinishing());
    }

    @Test
    public void anUnhandledClickOpensTheAppRouteOfItsAddress() {
        Robolectric.buildActivity(KIMCoreBridgeActivity.class, click()).setup();
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("app://router.example/chat?chat_id=42", routed.getDataString());
        assertEquals("7", routed.getStringExtra("msg_id"));

        // an address without a query gives a route without one
        Intent bare = click().setData(Uri.parse("push://im/chat"));
        Robolectric.buildActivity(KIMCoreBridgeActivity.class, bare).setup();
        routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("app://router.example/chat", routed.getDataString());
    }
}
