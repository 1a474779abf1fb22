/*
 * Fetches the Google advertising ID once on a background thread and caches it in a static field
 * for other code to read. Until the fetch finishes, the field stays empty.
 */
package com.bralazo.color.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * 帮助获取Google提供的广告ID，并缓存在静态字段中。
 */
public class AdvertisingIdHelper {
    /**
     * Empty until a fetch completes. After a failed fetch it holds null, which TextUtils.isEmpty
     * also treats as unset.
     */
    public static String advertisingId = "";

    public static void loadAdvertisingId(Context context) {
        // Skips the fetch once an ID is cached, so later calls do no work.
        if (TextUtils.isEmpty(advertisingId)) {
            fetchAdvertisingId(context);
        }
    }

    private static void fetchAdvertisingId(Context context) {
        AsyncTask<Context, Void, String> task = new AsyncTask<Context, Void, String>() {
            @Override
            protected String doInBackground(Context... contexts) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(contexts[0]);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If Play services failed above, adInfo is still null, and the caught exception
                // leaves id as null.
                String id = null;
                try {
                    id = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return id;
            }

            @Override
            protected void onPostExecute(String adId) {
                // onPostExecute runs on the main thread, so the cached value is written there.
                AdvertisingIdHelper.advertisingId = adId;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }
}
