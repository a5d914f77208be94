/*
 * Sends analytics events to EventTracker as a JSON string payload. Every payload carries a "user"
 * field, "0" when GlobalConfigReader reports privacy mode and "1" otherwise. The map overload adds
 * the caller's entries after that field.
 */
package com.melrara.framework.util;

import com.bluefay.log.ExceptionReporter;
import com.elbebex.core.EventTracker;

import java.util.Map;

import org.json.JSONObject;

public final class EventReporter {
    public static void reportEvent(String eventId) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user", GlobalConfigReader.isPrivacyMode() ? "0" : "1");
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        EventTracker.onEvent(eventId, jSONObject.toString());
    }

    public static void reportEvent(String eventId, Map<String, String> params) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user", GlobalConfigReader.isPrivacyMode() ? "0" : "1");
            // Caller entries go in after "user", so a param keyed "user" replaces the privacy
            // flag. A null map throws inside the try, is reported, and the event is still sent
            // with only "user".
            for (String key : params.keySet()) {
                jSONObject.put(key, params.get(key));
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
        }
        EventTracker.onEvent(eventId, jSONObject.toString());
    }
}
