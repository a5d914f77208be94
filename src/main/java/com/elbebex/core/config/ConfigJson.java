/*
 * Converts an EventConfigManager's configs and version to and from JSON shaped as {"conf":
 * [{eventId, level, availableTime, op}, ...], "version": n}. It also reads and writes that JSON as
 * a UTF-8 file through FileUtils. toJson followed by writeJsonFile saves the state, and
 * readJsonFile followed by applyJson restores it.
 */
package com.elbebex.core.config;

import android.util.Log;

import com.elbebex.core.diagnostics.FileUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConfigJson {
    private static final String TAG;

    static {
        TAG = "d";
    }

    public static JSONObject toJson(EventConfigManager manager) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        Collection<EventConfig> values = manager.getConfigs().values();
        JSONArray jSONArray = new JSONArray();
        for (EventConfig eventConfig : values) {
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("eventId", eventConfig.eventId);
            jSONObject2.put("level", eventConfig.level);
            jSONObject2.put("availableTime", eventConfig.availableTime);
            jSONObject2.put("op", eventConfig.op);
            jSONArray.put(jSONObject2);
        }
        jSONObject.put("conf", jSONArray);
        jSONObject.put("version", manager.version);
        return jSONObject;
    }

    public static JSONObject readJsonFile(String str) {
        JSONObject jSONObject;
        try {
            // Any failure, such as a missing file or malformed text, is logged and yields null,
            // which applyJson ignores.
            jSONObject = new JSONObject(new String(FileUtils.readFile(str), "UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "path2json: ", e);
            jSONObject = null;
        }
        return jSONObject;
    }

    public static void applyJson(EventConfigManager manager, JSONObject jSONObject) throws JSONException {
        if (jSONObject != null) {
            // The new map is filled completely before it is swapped in under the manager's lock,
            // so getConfigs returns either the old or the new map, never a partial one.
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            parseConfigs(linkedHashMap, jSONObject.optJSONArray("conf"));
            synchronized (manager) {
                manager.configs = linkedHashMap;
            }
            // A missing or non-numeric version becomes 0.
            manager.version = jSONObject.optInt("version");
        }
    }

    public static void writeJsonFile(String str, JSONObject jSONObject) {
        FileUtils.writeFile(str, jSONObject.toString(), "UTF-8");
    }

    private static void parseConfigs(Map<String, EventConfig> map, JSONArray jSONArray) throws JSONException {
        if (jSONArray != null) {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                EventConfig eventConfig = new EventConfig();
                if (jSONObject != null) {
                    // Absent keys take the opt defaults: "" for eventId and 0 for the numbers. An
                    // element that is not an object throws JSONException.
                    eventConfig.eventId = jSONObject.optString("eventId");
                    eventConfig.level = jSONObject.optInt("level");
                    eventConfig.availableTime = jSONObject.optLong("availableTime");
                    eventConfig.op = jSONObject.optInt("op");
                }
                // A repeated eventId keeps the later entry.
                map.put(eventConfig.eventId, eventConfig);
            }
        }
    }
}
