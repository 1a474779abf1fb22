// Stand-in for com.github.log's LogReporter (an outside event-log library): posts each event as JSON to the
// host given to LogAgent.init, at host + "/log", with okhttp in the background. Events reported before init
// are dropped.
package com.github.log;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogReporter {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static void report(JSONObject event) {
        reportTo(LogLevel.INFO, event);
    }

    /** Sends {"app_id", "user_id", "level", "time", "event"}. */
    public static void reportTo(LogLevel level, JSONObject event) {
        if (LogAgent.host == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", LogAgent.appId);
            body.put("user_id", LogAgent.userId);
            body.put("level", level.name());
            body.put("time", System.currentTimeMillis());
            body.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (LogAgent.debug) {
            Log.d("LogReporter", body.toString());
        }
        Request request = new Request.Builder()
                .url(LogAgent.host + "/log")
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("LogReporter", "log post failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
