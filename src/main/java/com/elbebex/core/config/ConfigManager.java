/*
 * Keeps one JSON object per registered config key, both in memory and in the "remote_config"
 * SharedPreferences file. Keys must be registered on registry first, because load and reset work
 * only on the registered keys. load fills registry.configs from the saved strings. reset posts the
 * key list through RequestManager and, on success, replaces and saves each key's object found in
 * the answer. Keys missing from the answer keep their previous values.
 */
package com.elbebex.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluefay.log.ExceptionReporter;
import com.elbebex.core.compression.ResultCallback;
import com.elbebex.core.network.RequestManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The remote app config: one JSON object per registered key. load() puts the saved ones in
 * registry.configs; reset() asks the config server (packet pid 06001003, JSON body
 * {"keys":[...]}) for the registered keys and keeps and saves each object that comes back.
 */
public final class ConfigManager {
    static final String URL = "https://config.example/alps/fcompb.pgs";
    static final String PID = "06001003";
    private static ConfigManager instance;

    public final Registry registry = new Registry();
    private final SharedPreferences store;

    public static final class Registry {
        /**
         * LinkedHashMap keeps registration order, so keys() and the request's key array follow the
         * order of the register calls. Registering a key twice replaces its type without moving
         * the key.
         */
        final Map<String, Class<?>> types = new LinkedHashMap<>();
        /**
         * A concurrent map, because reset's callback writes it on the RequestManager thread while
         * other threads may read it.
         */
        public final Map<String, JSONObject> configs = new ConcurrentHashMap<>();

        public synchronized void register(String key, Class<?> type) {
            types.put(key, type);
        }

        /**
         * Returns a snapshot array, so keys registered later do not affect a load or reset already
         * under way.
         */
        synchronized String[] keys() {
            return types.keySet().toArray(new String[0]);
        }
    }

    private ConfigManager(Context context) {
        store = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            // Keeps only the application context, so the singleton holds no Activity. The first
            // caller's context is the one used from then on.
            instance = new ConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    public void load() {
        for (String key : registry.keys()) {
            String saved = store.getString(key, null);
            try {
                // Keys never saved are skipped. A saved string that is not valid JSON is reported
                // and that key is left unset, and the loop goes on with the next key.
                if (saved != null) {
                    registry.configs.put(key, new JSONObject(saved));
                }
            } catch (Exception e) {
                ExceptionReporter.report(e);
            }
        }
    }

    public void reset() {
        final String[] keys = registry.keys();
        // For keys a and b the body is {"keys":["a","b"]}, encoded as UTF-8.
        byte[] body = ("{\"keys\":" + new JSONArray(Arrays.asList(keys)) + "}").getBytes(StandardCharsets.UTF_8);
        RequestManager.getInstance().postRequest(URL, PID, body, new ResultCallback() {
            @Override
            public void onResult(int what, Object result) {
                // 1 means RequestManager got a successful answer; on 0, memory and storage stay as
                // they were.
                if (what != 1) {
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(new String((byte[]) result, StandardCharsets.UTF_8));
                    SharedPreferences.Editor editor = store.edit();
                    // Iterates the captured keys, not the answer's keys, so any object in the
                    // answer for a key that was not requested is ignored.
                    for (String key : keys) {
                        JSONObject config = answer.optJSONObject(key);
                        if (config != null) {
                            registry.configs.put(key, config);
                            editor.putString(key, config.toString());
                        }
                    }
                    // All keys from one answer are saved in a single asynchronous edit. If parsing
                    // the answer throws, nothing is saved.
                    editor.apply();
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        });
    }
}
