/*
 * Keeps the event configuration for one process, restored from a per-process JSON file and
 * refreshed from a server on its own handler thread. The constructor seeds fixed defaults, loads
 * the saved file, then posts refreshTask. The task calls ConfigFetcher, whose callback calls
 * updateConfigs. That method saves accepted configs and posts the task again, which forms a
 * repeating loop. configs is swapped whole under this object's lock.
 */
package com.elbebex.core.config;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elbebex.core.diagnostics.NetworkUtils;
import com.elbebex.core.diagnostics.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventConfigManager implements ConfigStore {
    private static final String TAG;
    private static List<String> eventNames = new ArrayList();
    private final Map<String, EventConfig> configCache = new HashMap();
    private Context context;
    private Handler handler;
    private HandlerThread handlerThread;
    private Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            // No network: try again in five minutes
            if (NetworkUtils.getNetworkType(EventConfigManager.this.context) == -1) {
                EventConfigManager.this.handler.postDelayed(EventConfigManager.this.refreshTask, 300000);
            } else {
                ConfigFetcher.fetchConfig(EventConfigManager.this.version, EventConfigManager.this, EventConfigManager.this.serverUrl);
            }
        }
    };
    private String serverUrl;
    volatile Map<String, EventConfig> configs = new LinkedHashMap();
    int version = 0;

    static {
        TAG = "b";
        // These seven names get built-in defaults in loadConfig.
        eventNames.add("installdevice");
        eventNames.add("activeuser");
        eventNames.add("appopen");
        eventNames.add("wificonnect");
        eventNames.add("keywificonnect");
        eventNames.add("jumptofeed");
        eventNames.add("feed_pv_src");
    }

    public EventConfigManager(Context context, String str) {
        this.context = context;
        this.serverUrl = str;
        this.handlerThread = new HandlerThread("ConfigManager");
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        loadConfig();
        scheduleRefresh();
    }

    private synchronized void scheduleRefresh() {
        // Removing any pending copy first means this call never adds a second queued refreshTask.
        this.handler.removeCallbacks(this.refreshTask);
        this.handler.post(this.refreshTask);
    }

    private void loadConfig() {
        for (String next : eventNames) {
            EventConfig eventConfig = new EventConfig();
            // The defaults are level 1 and availableTime Long.MAX_VALUE, and op stays 0.
            eventConfig.availableTime = Long.MAX_VALUE;
            eventConfig.eventId = next;
            eventConfig.level = 1;
            this.configCache.put(next, eventConfig);
        }
        try {
            // A missing or unreadable file gives null, which leaves configs empty and version 0. A
            // bad conf element throws JSONException, which is logged.
            JSONObject saved = ConfigJson.readJsonFile(this.context.getFileStreamPath(getConfigFileName()).getAbsolutePath());
            if (saved != null) {
                synchronized (this) {
                    ConfigJson.applyJson(this, saved);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "load saved Config: ", e);
        }
    }

    private String getConfigFileName() {
        // Each process gets its own file; e.g. process "com.app:remote" uses
        // "com_app_remote_EventReportConfig.json".
        String replace = ProcessUtils.getCurrentProcessName(this.context).replace(".", "_");
        return replace.replace(":", "_") + "_EventReportConfig.json";
    }

    public final EventConfig getEventConfig(String str) {
        // The seven default names are answered from configCache first, so saved or fetched entries
        // for them are never returned here. Other names come from configs and may be null.
        EventConfig eventConfig = this.configCache.get(str);
        if (eventConfig == null) {
            synchronized (this) {
                eventConfig = this.configs.get(str);
            }
        }
        return eventConfig;
    }

    @Override
    public final Map<String, EventConfig> getConfigs() {
        Map<String, EventConfig> map;
        synchronized (this) {
            map = this.configs;
        }
        return map;
    }

    @Override
    public final void updateConfigs(int i, Map<String, EventConfig> map) {
        // Worked cases: version 3 stores the map, saves it and schedules the next fetch after
        // 1800000 ms (30 minutes). Version 0 keeps the old map and retries after 300000 ms.
        long j = 1800000;
        if (i > 0) {
            this.version = i;
            synchronized (this) {
                this.configs = map;
            }
            // A save failure is only logged; the in-memory map has already been replaced.
            try {
                JSONObject json = ConfigJson.toJson(this);
                ConfigJson.writeJsonFile(this.context.getFileStreamPath(getConfigFileName()).getAbsolutePath(), json);
            } catch (JSONException e) {
                Log.d(TAG, "saveConfig: ", e);
            }
        } else {
            j = 300000;
        }
        this.handler.postDelayed(this.refreshTask, j);
    }
}
