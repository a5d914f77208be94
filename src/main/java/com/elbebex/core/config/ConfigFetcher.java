/*
 * Requests event configuration from a server and turns the protobuf reply into a map for a
 * ConfigStore. fetchConfig sends the store's version with a FetchCallback bound to that store.
 * onResult decodes the reply and either builds a fresh map or overlays items on a copy of the
 * store's map. It ends by calling updateConfigs with the parsed version.
 */
package com.elbebex.core.config;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.elbebex.core.network.RequestManager;
import com.elbebex.core.compression.ResultCallback;
import com.elbebex.core.protocol.config.ConfigRequestProto;
import com.elbebex.core.protocol.config.ConfigResponseProto;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigFetcher {
    private static final String TAG;

    static final class FetchCallback implements ResultCallback {
        ConfigStore listener;

        public FetchCallback(ConfigStore configStore) {
            this.listener = configStore;
        }

        /**
         * Level, availableTime and op arrive as strings; a non-numeric one throws
         * NumberFormatException, which abandons the rest of the response.
         */
        private static void applyItem(EventConfig eventConfig, ConfigResponseProto.EventItem item) {
            eventConfig.level = Integer.parseInt(item.level);
            eventConfig.eventId = item.eventId;
            eventConfig.availableTime = Long.parseLong(item.availableTime);
            eventConfig.op = Integer.parseInt(item.op);
        }

        @Override
        public final void onResult(int i, Object obj) {
            // These defaults survive a failed parse, so the store then gets version 0 with a null
            // or partly filled map.
            LinkedHashMap linkedHashMap = null;
            int newVersion = 0;
            // Only result code 1 carries a config to read.
            if (i == 1) {
                byte[] bArr = (byte[]) obj;
                try {
                    ConfigResponseProto.Response response = ConfigResponseProto.Response.parseFrom(bArr);
                    // "1" replaces the whole configuration, anything else merges into the current one
                    if ("1".equals(response.updateType)) {
                        linkedHashMap = new LinkedHashMap(response.getItemCount());
                        for (int index = 0; index < response.getItemCount(); index++) {
                            ConfigResponseProto.EventItem item = response.getItem(index);
                            EventConfig eventConfig = new EventConfig();
                            applyItem(eventConfig, item);
                            // Duplicate event ids within one response keep the last item.
                            linkedHashMap.put(eventConfig.eventId, eventConfig);
                        }
                    } else {
                        // Merging starts from a copy of the store's map, so items replace entries
                        // with the same id and all others stay; e.g. current {a, b} plus item b
                        // gives {a, new b}.
                        linkedHashMap = new LinkedHashMap(this.listener.getConfigs());
                        for (int index = 0; index < response.getItemCount(); index++) {
                            ConfigResponseProto.EventItem item = response.getItem(index);
                            EventConfig eventConfig2 = new EventConfig();
                            applyItem(eventConfig2, item);
                            linkedHashMap.put(item.eventId, eventConfig2);
                        }
                    }
                    // A non-numeric version throws NumberFormatException and leaves newVersion at
                    // 0 even though the map was built.
                    newVersion = Integer.valueOf(response.version);
                } catch (InvalidProtocolBufferException e) {
                    Log.d(ConfigFetcher.TAG, "RequestCallback run: ", e);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                }
            }
            // The map is kept only when newVersion is above 0; otherwise a retry is scheduled.
            this.listener.updateConfigs(newVersion, linkedHashMap);
        }
    }

    static {
        TAG = "e";
    }

    public static void fetchConfig(int i, ConfigStore configStore, String str) {
        RequestManager requestManager = RequestManager.getInstance();
        ConfigRequestProto.Request.Builder builder = ConfigRequestProto.Request.newBuilder();
        // The store's current version travels in the request as a decimal string.
        builder.setVersion(String.valueOf(i));
        byte[] data = ((ConfigRequestProto.Request) builder.build()).toByteArray();
        FetchCallback fetchCallback = new FetchCallback(configStore);
        // A null or empty URL falls back to the built-in endpoint.
        if (TextUtils.isEmpty(str)) {
            str = "http://config-server.example/alps/fcompb.pgs";
        }
        requestManager.postRequest(str, "06001001", data, fetchCallback);
    }
}
