/*
 * Checks that BatteryReceiver, once registered on the application, writes the battery level as a
 * percentage into its TextView and leaves the text alone on a broadcast that has no level. The
 * receiver is registered before any broadcast is sent and unregistered at the end. Each broadcast
 * is only delivered once the main looper is idled.
 */
package app.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.BatteryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {
    @Test
    public void showsPercentAndKeepsItWhenChargerIsPlugged() {
        Application app = RuntimeEnvironment.getApplication();
        TextView text = new TextView(app);
        BatteryReceiver receiver = new BatteryReceiver(text, new BatteryView(app));
        receiver.register(app);

        // 37 on a scale of 50 is 37 * 100 / 50 = 74, hence "74%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 37).putExtra("scale", 50));
        // Broadcasts reach the receiver through the main looper, so nothing is written until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("74%", text.getText().toString());

        // no level extra: the text stays (it showed "1%" before)
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("74%", text.getText().toString());
        receiver.unregister(app);
    }
}
