/*
 * Builds event records that carry the user's VIP and ad-removal status and sends them through
 * LogReporter. logEvent and logEventWithType add the status fields to the caller's eventInfo in
 * place and wrap it as event_type plus info; the first reports at a given level and the second
 * through report. logInfo instead nests the status under the caller's info key.
 */
package com.bralazo.color.util;

import com.github.log.LogReporter;
import com.github.log.LogLevel;
import com.bralazo.color.ColorAppManager;

import org.json.JSONObject;

public class EventLogUtil {
    public static void logEvent(LogLevel level, String eventType, JSONObject eventInfo) {
        JSONObject jsonObj = new JSONObject();
        try {
            // These puts change the caller's object, so an eventInfo that is reused later already
            // holds these keys.
            eventInfo.put("is_vip", ColorAppManager.getInstance().isVip());
            eventInfo.put("is_remove_ad", ColorAppManager.getInstance().isRemoveAds());
            if(ColorAppManager.getInstance().isVip()) {
                JSONObject purchaseInfo = new JSONObject();
                // The value stored under subscriptionProductId is whatever getCachedPrice returns.
                purchaseInfo.put("subscriptionProductId", ColorAppManager.getInstance().getCachedPrice());
                eventInfo.put("purchase_info", purchaseInfo);
            }
            jsonObj.put("event_type", eventType);
            jsonObj.put("info", eventInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.reportTo(level, jsonObj);
    }
    public static void logEventWithType(String eventType, JSONObject eventInfo) {
        JSONObject jsonObj = new JSONObject();
        try {
            eventInfo.put("is_vip", ColorAppManager.getInstance().isVip());
            eventInfo.put("is_remove_ad", ColorAppManager.getInstance().isRemoveAds());
            if(ColorAppManager.getInstance().isVip()) {
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", ColorAppManager.getInstance().getCachedPrice());
                eventInfo.put("purchase_info", purchaseInfo);
            }
            jsonObj.put("event_type", eventType);
            jsonObj.put("info", eventInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.report(jsonObj);
    }

    public static void logInfo(JSONObject info) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("is_vip", ColorAppManager.getInstance().isVip());
            jsonObj.put("is_remove_ad", ColorAppManager.getInstance().isRemoveAds());
            if(ColorAppManager.getInstance().isVip()) {
                JSONObject purchaseInfo = new JSONObject();
                purchaseInfo.put("subscriptionProductId", ColorAppManager.getInstance().getCachedPrice());
                jsonObj.put("purchase_info", purchaseInfo);
            }
            // Any info key already in the caller's object is replaced by the status object.
            info.put("info", jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.report(info);
    }
}
