/*
 * Sends analytics events through a static entry point. It returns quietly when LanternSdk.init has
 * not run or the event's level is 0 or below. Otherwise it builds one JSON body holding the
 * identity fields and a single event, and posts it to the collector through RequestManager. The
 * result comes back in a callback; failures are logged, never thrown to the caller.
 */
package com.elbebex.core;

import com.bluefay.log.ExceptionReporter;
import com.elbebex.core.business.BusinessInfo;
import com.elbebex.core.business.DeviceInfo;
import com.elbebex.core.business.EventRecord;
import com.elbebex.core.compression.ResultCallback;
import com.elbebex.core.config.EventConfig;
import com.elbebex.core.config.EventConfigManager;
import com.elbebex.core.network.RequestManager;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends an analytics event to the collector that LanternSdk.init was given, when the event config
 * has the event at a level above 0. The packet (pid 06001002) carries a JSON body: the app and
 * device identity and the event record.
 */
public final class EventTracker {
    static final String PID = "06001002";

    private EventTracker() {
    }

    public static void onEvent(String eventId, String json) {
        // configManager stays null until LanternSdk.init has run, so earlier events are dropped.
        EventConfigManager manager = LanternSdk.configManager;
        EventConfig config = manager == null ? null : manager.getEventConfig(eventId);
        if (config == null || config.level <= 0) {
            return;
        }
        EventRecord record = new EventRecord();
        record.name = eventId;
        record.time = System.currentTimeMillis();
        // The level is kept as text and sent as "level".
        record.type = String.valueOf(config.level);
        record.value = json;
        try {
            // A null info or device throws inside the try and is reported, not passed to the
            // caller.
            BusinessInfo info = LanternSdk.businessInfo;
            DeviceInfo device = LanternSdk.deviceInfo;
            JSONObject body = new JSONObject();
            body.put("dhid", info.getDhid());
            body.put("chanId", info.getChannel());
            body.put("lang", info.getLanguage());
            body.put("verName", info.getAppVersion());
            body.put("verCode", device.versionCode);
            body.put("imei", info.getImei());
            body.put("mac", info.getMac());
            body.put("region", info.getRegion());
            body.put("uid", info.getUserId());
            body.put("netModel", device.getNetworkType());
            body.put("ssid", device.getSsid());
            body.put("bssid", device.getBssid());
            JSONObject event = new JSONObject();
            event.put("name", record.name);
            event.put("time", record.time);
            event.put("level", record.type);
            event.put("value", record.value);
            // The events array always holds exactly one event.
            body.put("events", new JSONArray().put(event));
            RequestManager.getInstance().postRequest(LanternSdk.collectorUrl, PID,
                    body.toString().getBytes(StandardCharsets.UTF_8), new ResultCallback() {
                        @Override
                        public void onResult(int what, Object result) {
                            // Any result code other than 1 is logged as not sent; nothing is
                            // retried.
                            if (what != 1) {
                                ExceptionReporter.log("event %s not sent", eventId);
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building or posting are reported, not thrown.
            ExceptionReporter.report(e);
        }
    }
}
