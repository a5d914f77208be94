/*
 * Sends analytics events to both EventTracker and Firebase Analytics, except trackJsonEvent, which
 * reaches Firebase only. Every method except trackJsonEvent adds a user field that is "0" in
 * privacy mode and "1" otherwise.
 */
package com.melrara.browser.report;

import android.os.Bundle;

import com.bluefay.log.ExceptionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.elbebex.core.EventTracker;
import com.melrara.browser.BrowserApp;
import com.melrara.browser.GlobalConfig;

import java.util.Map;

import org.json.JSONObject;

public final class EventReporter {

    /**
     * 事件埋点
     */
    public static void trackEvent(String id) {
        JSONObject object = new JSONObject();
        try {
            // A failure while building the JSON is reported, and the event is still sent with
            // whatever was put so far.
            object.put("user", GlobalConfig.isPrivacyMode() ? "0" : "1");
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        EventTracker.onEvent(id, object.toString());
        Bundle bundle = new Bundle();
        bundle.putString("user", GlobalConfig.isPrivacyMode() ? "0" : "1");
        FirebaseAnalytics.getInstance(BrowserApp.getAppContext()).logEvent(id, bundle);
    }

    /**
     * JSON参数埋点
     */
    public static void trackEventJson(String eventId, String json) {
        EventTracker.onEvent(eventId, json);
        Bundle bundle = new Bundle();
        bundle.putString("user", GlobalConfig.isPrivacyMode() ? "0" : "1");
        // Firebase receives the raw JSON string as a single json parameter rather than as parsed
        // fields.
        bundle.putString("json", json);
        FirebaseAnalytics.getInstance(BrowserApp.getAppContext()).logEvent(eventId, bundle);
    }

    /**
     * 带参数的事件埋点
     */
    public static void trackEventWithParams(String id, Map<String, String> map) {
        JSONObject object = new JSONObject();
        try {
            object.put("user", GlobalConfig.isPrivacyMode() ? "0" : "1");
            // A map key named user replaces the privacy flag in both the JSON and the Bundle,
            // since it is written after the flag. Example: {page=home} sends
            // {"user":"1","page":"home"} outside privacy mode.
            for (String key : map.keySet()) {
                object.put(key, map.get(key));
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        EventTracker.onEvent(id, object.toString());

        Bundle bundle = new Bundle();
        bundle.putString("user", GlobalConfig.isPrivacyMode() ? "0" : "1");
        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        FirebaseAnalytics.getInstance(BrowserApp.getAppContext()).logEvent(id, bundle);
    }

    /**
     * firebase事件埋点
     */
    public static void trackJsonEvent(String eventId, String json) {
        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        FirebaseAnalytics.getInstance(BrowserApp.getAppContext()).logEvent(eventId, bundle);
    }
}
