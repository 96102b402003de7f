/*
 * Drives the RequestIntercepter that VolleySingleton holds, calling it the way the network library
 * does, and checks blocking by tag and the events recorded for each request outcome. Online
 * parameters are set with the shared setOnlineParam helper, and recorded events are read with
 * flushedEvents. Blocking and recording happen only while net_monitor_enable is 1.
 */
package com.android.volley;

import static app.config.UserAppHelperTest.flushedEvents;
import static app.config.UserAppHelperTest.setOnlineParam;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.logging.EventSender;

/** The request hook that UserAppHelper.initialize hands the network library, driven as the library drives it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInterceptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void blockedTagsAreInterceptedAndRequestsRecorded() throws Exception {
        // Flushing and then deleting the event file means only this test's five events are
        // counted.
        flushedEvents(app);
        new File(app.getFilesDir(), EventSender.EVENT_FILE).delete();
        // The encryption data starts as three empty strings.
        assertArrayEquals(new String[]{"", "", ""}, VolleySingleton.encryptionData);
        RequestIntercepter hook = VolleySingleton.intercepter;
        setOnlineParam(app, "net_monitor_block_tags", "ads, remotecfg");
        // The block list is split on commas and tolerates spaces, but it has no effect until
        // monitoring is enabled.
        assertFalse(hook.isRequestOnIntercept("https://ads.example/req", "ads"));

        setOnlineParam(app, "net_monitor_enable", "1");
        assertTrue(hook.isRequestOnIntercept("https://ads.example/req", "ads"));
        assertTrue(hook.isRequestOnIntercept("https://cfg.example/params", "remotecfg"));
        // A remotecfg URL ending in appUpgrade passes even though its tag is blocked; unlisted
        // tags and a null tag also pass.
        assertFalse(hook.isRequestOnIntercept("https://cfg.example/appUpgrade", "remotecfg"));
        assertFalse(hook.isRequestOnIntercept("https://pay.example/order", "pay"));
        assertFalse(hook.isRequestOnIntercept("https://pay.example/order", null));

        // Each call writes one event line: start with an empty uuid, success with its duration,
        // failure with its message and host, code failure with its code, and timeout with its
        // bizid.
        hook.networkOnStart("pay", "https://pay.example/order", null);
        hook.networkOnSuccess("pay", "https://pay.example/order", 120, "r1");
        hook.networkOnFail("pay", "https://pay.example/order", "reset", 30, "r2");
        hook.networkOnCodeFail("pay", "https://pay.example/order", "500", "server error", 40, "r3");
        hook.networkOnTimeoutFail("pay", "https://pay.example/order", "timeout", 10000, "r4");
        String[] events = flushedEvents(app).trim().split("\n");
        assertEquals(5, events.length);
        assertTrue(events[0].contains("\"request_status\":\"start\"") && events[0].contains("\"uuid\":\"\""));
        assertTrue(events[1].contains("\"_duration_ms\":120") && events[1].contains("\"uuid\":\"r1\""));
        assertTrue(events[2].contains("\"msg\":\"reset\"") && events[2].contains("\"host\""));
        assertTrue(events[3].contains("\"code\":\"500\"") && events[3].contains("\"msg\":\"server error\""));
        assertTrue(events[4].contains("\"request_status\":\"timeout\"") && events[4].contains("\"bizid\":\"pay\""));

        // With monitoring set back to 0, requests are no longer recorded.
        setOnlineParam(app, "net_monitor_enable", "0");
        hook.networkOnSuccess("pay", "https://pay.example/order", 120, "r5");
        assertFalse(flushedEvents(app).contains("r5"));
    }
}
