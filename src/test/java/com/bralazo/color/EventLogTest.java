/*
 * Tests the JSON bodies that EventLogUtil posts to StandInServer's log endpoint. The cases are a
 * failed config download from the splash, the status and time events of a normal start, and the
 * VIP and remove-ads flags plus purchase info attached to events. Each test records the log size
 * first and searches only later bodies, matching on event.event_type, while AppTestSupport.await
 * runs the main looper so the app's posts can complete.
 */
package com.bralazo.color;

import com.bralazo.color.util.EventLogUtil;
import com.bralazo.color.util.HttpUtil;
import com.github.log.LogLevel;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;

import funcolor.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @BeforeClass
    public static void serve() throws Exception {
        AppTestSupport.serve();
    }

    /** The first body posted to the log stand-in from index since on whose event has this type. */
    private static JSONObject awaitEvent(int since, String eventType) throws Exception {
        // A one-element array lets the lambda hand the matched body out, since a captured local
        // must be effectively final.
        JSONObject[] found = new JSONObject[1];
        AppTestSupport.await(() -> {
            List<String> events = StandInServer.logEvents();
            // Every poll rescans from since, so the earliest matching body is returned even when
            // later ones have arrived.
            for (String body : events.subList(since, events.size())) {
                JSONObject json = new JSONObject(body);
                if (eventType.equals(json.getJSONObject("event").optString("event_type"))) {
                    found[0] = json;
                    return true;
                }
            }
            return false;
        });
        // await returns false on timeout, leaving found[0] null, so the failure names the missing
        // event type.
        assertNotNull(eventType + " reaches the log stand-in", found[0]);
        return found[0];
    }

    @Test
    public void startingWithTheConfigServerDownLogsDownloadConfigFailed() throws Exception {
        // Both flags are set here because this class has no newUser reset, and the checks below
        // expect them false.
        ColorAppManager.getInstance().setVip(false);
        ColorAppManager.getInstance().setRemoveAds(false);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // the config host is down; the log host (the stand-in) is up
        HttpUtil.defaultUrl = "http://127.0.0.1:" + closedPort + "/color/app/pic.zip";
        int since = StandInServer.logEvents().size();

        // Only setup is needed: the event comes from the splash's config request, not from a next
        // activity.
        Robolectric.buildActivity(SplashActivity.class).setup();

        JSONObject body = awaitEvent(since, "download_config_failed");
        assertEquals("ERROR", body.getString("level"));
        assertEquals("color", body.getString("app_id"));
        assertTrue(body.getString("user_id").startsWith("00"));
        JSONObject info = body.getJSONObject("event").getJSONObject("info");
        // The info names the logging class and method, carries the message and both flags, and has
        // no purchase_info while neither flag is set.
        assertEquals("SplashActivity", info.getString("class"));
        assertEquals("requestDataWithZip", info.getString("method"));
        assertTrue(info.has("msg"));
        assertFalse(info.getBoolean("is_vip"));
        assertFalse(info.getBoolean("is_remove_ad"));
        assertFalse(info.has("purchase_info"));
    }

    @Test
    public void aNormalStartLogsTheConfigStatus() throws Exception {
        int since = StandInServer.logEvents().size();

        Robolectric.buildActivity(SplashActivity.class).setup();

        JSONObject info = awaitEvent(since, "download_config_status").getJSONObject("event").getJSONObject("info");
        // A normal start reports status 200; the time event is only checked for presence.
        assertEquals(200, info.getInt("config_status"));
        assertNotNull(awaitEvent(since, "download_config_time"));
    }

    @Test
    public void vipEventsCarryTheFlagsAndPurchaseInfo() throws Exception {
        // Both flags are set on the shared ColorAppManager, so the finally block clears them for
        // later tests.
        ColorAppManager.getInstance().setVip(true);
        ColorAppManager.getInstance().setRemoveAds(true);
        try {
            int since = StandInServer.logEvents().size();
            // Each of the three EventLogUtil entry points is expected to add is_vip, is_remove_ad
            // and purchase_info with subscriptionProductId.
            EventLogUtil.logEvent(LogLevel.ERROR, "vip_event", new JSONObject());
            EventLogUtil.logEventWithType("vip_event_with_type", new JSONObject());
            EventLogUtil.logInfo(new JSONObject().put("event_type", "vip_info").put("action", "open"));

            for (String type : new String[]{"vip_event", "vip_event_with_type", "vip_info"}) {
                JSONObject info = awaitEvent(since, type).getJSONObject("event").getJSONObject("info");
                assertTrue(type, info.getBoolean("is_vip"));
                assertTrue(type, info.getBoolean("is_remove_ad"));
                assertTrue(type, info.getJSONObject("purchase_info").has("subscriptionProductId"));
            }
        } finally {
            ColorAppManager.getInstance().setVip(false);
            ColorAppManager.getInstance().setRemoveAds(false);
        }
    }
}
