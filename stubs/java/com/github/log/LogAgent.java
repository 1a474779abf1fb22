// Stand-in for com.github.log's LogAgent (an outside event-log library): holds the log host and ids given
// to init, which LogReporter sends with each event, and reports the activities' lifecycle calls as page
// events.
package com.github.log;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class LogAgent {
    static String host;
    static String userId;
    static String appId;
    static boolean debug;

    /** host is the log server's base URL; events are posted to host + "/log". debug also prints them. */
    public static void init(Context context, String host, String userId, String appId, boolean debug) {
        LogAgent.host = host;
        LogAgent.userId = userId;
        LogAgent.appId = appId;
        LogAgent.debug = debug;
    }

    public static void onCreate(Activity activity) {
        reportPage("page_create", activity);
    }

    public static void onResume(Activity activity) {
        reportPage("page_resume", activity);
    }

    private static void reportPage(String eventType, Activity activity) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("page", activity.getClass().getSimpleName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.report(event);
    }
}
