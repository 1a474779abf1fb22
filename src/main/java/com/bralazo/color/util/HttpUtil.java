/*
 * Holds one shared OkHttp client and helpers for conditional downloads, API URL building and a
 * connectivity check. initHttpClient must run before fetchWithEtag, which uses the client without
 * a null check.
 */
package com.bralazo.color.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bralazo.color.ColorAppManager;
import com.bralazo.color.FunColorApp;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    private static OkHttpClient httpClient;
    public static String defaultUrl = "https://assets.example/production/all/pic.zip";

    public static void fetchWithEtag(String url, Callback callback) {
        // The entity tag is read from preferences keyed by the full URL; this method only reads it
        // and stores no new tag.
        String etag = (String) PrefsUtil.get(ColorAppManager.getInstance().getContext(), url, "");
        LogUtil.info("luck", "etg : " + etag);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // With a matching tag the server may answer 304 Not Modified instead of sending the body
        // again.
        builder.header("If-None-Match", etag);
        Request request = builder.build();
        // enqueue runs the call off the calling thread and reports to the callback on an OkHttp
        // worker thread.
        httpClient.newCall(request).enqueue(callback);
    }


    public static String buildUrl(String url) {
        // The base comes from getCurrentItemId. When that is null or empty the fixed fallback is
        // used, so buildUrl("list") returns the fallback followed by list.
        String baseUrl = ColorAppManager.getInstance().getCurrentItemId();
        if (TextUtils.isEmpty(baseUrl)){
            baseUrl = "http://api.example/app/";
        }
        return baseUrl + url;
    }

    public static void initHttpClient(FunColorApp app) {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10L, TimeUnit.SECONDS);
            httpClient = builder.build();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


}
