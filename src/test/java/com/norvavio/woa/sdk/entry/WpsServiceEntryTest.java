/*
 * Runs EntryInitializer through androidx.startup under Robolectric and checks the WpsServiceEntry
 * it returns: the woa base URL on local port 18081, the account base URL on port 18083, and the
 * host of the service named meeting.
 */
package com.norvavio.woa.sdk.entry;

import static org.junit.Assert.assertEquals;

import androidx.startup.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WpsServiceEntryTest {
    @Test
    public void baseUrlsComeFromEntryJson() {
        WpsServiceEntry entry = AppInitializer.getInstance(RuntimeEnvironment.getApplication())
                .initializeComponent(EntryInitializer.class);
        assertEquals("http://127.0.0.1:18081", entry.getWoaService().getBaseUrl());
        assertEquals("http://127.0.0.1:18083", entry.getAccountService().getBaseUrl());
        assertEquals("127.0.0.1", entry.getService("meeting").getHost());
    }
}
