/*
 * Turns ad, purchase and progress happenings into named events with JSON payloads and hands each
 * one to EventLogUtil.logEventWithType. Ad events carry only "ad_type", purchase events carry the
 * sku, currency, price and token, and trackEvent sends an empty object. No state is kept, so calls
 * may come in any order.
 */
package com.bralazo.color.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad, purchase and progress events, sent through EventLogUtil's default log target.
 */
public class AnalyticsUtil {

    /**
     * EventLogUtil needs no setup, so there is nothing to prepare here.
     */
    public static void init(Context context) {
    }

    public static void logClick(String adType) {
        logAdEvent("ad_click", adType);
    }

    public static void logLoadFailed(String adType) {
        logAdEvent("ad_load_failed", adType);
    }

    public static void logLoadRequested(String adType) {
        logAdEvent("ad_load_request", adType);
    }

    public static void logReward(String adType) {
        logAdEvent("ad_reward", adType);
    }

    public static void reportInAppPrice(String sku, String currency, double price, String purchaseToken) {
        logPurchase("iap_purchase", sku, currency, price, purchaseToken);
    }

    public static void reportSubPrice(String sku, String currency, double price, String purchaseToken) {
        // Takes the same payload as reportInAppPrice; only the event name, "sub_purchase" rather
        // than "iap_purchase", tells the two apart.
        logPurchase("sub_purchase", sku, currency, price, purchaseToken);
    }

    /**
     * Sent once, when the app is opened on the day after its first open.
     */
    public static void logAchievement() {
        trackEvent("achievement");
    }

    public static void trackEvent(String eventType) {
        EventLogUtil.logEventWithType(eventType, new JSONObject());
    }

    private static void logAdEvent(String eventType, String adType) {
        JSONObject info = new JSONObject();
        try {
            // A null adType drops the key, so the event is still sent, just without "ad_type".
            info.put("ad_type", adType);
        } catch (JSONException ignored) {
        }
        EventLogUtil.logEventWithType(eventType, info);
    }

    private static void logPurchase(String eventType, String sku, String currency, double price, String purchaseToken) {
        JSONObject info = new JSONObject();
        try {
            info.put("sku", sku);
            info.put("currency", currency);
            // A NaN or infinite price makes put throw; the catch then skips "purchase_token" too,
            // and the event goes out with only sku and currency.
            info.put("price", price);
            info.put("purchase_token", purchaseToken);
        } catch (JSONException ignored) {
        }
        EventLogUtil.logEventWithType(eventType, info);
    }
}
