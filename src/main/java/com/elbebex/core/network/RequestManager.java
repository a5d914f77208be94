/*
 * Queues packet requests on a single background thread, so posts run strictly in the order they
 * were submitted and never on the caller's thread. Each task frames the body as type "k" for its
 * pid through PacketCodec and posts it with HttpClient. It then parses the reply with AppConfig
 * and reports the outcome to the callback on that same worker thread.
 */
package com.elbebex.core.network;

import com.elbebex.core.AppConfig;
import com.elbebex.core.HttpClient;
import com.elbebex.core.compression.ResultCallback;
import com.elbebex.core.packet.PacketCodec;
import com.elbebex.core.packet.PacketResponse;
import com.elbebex.core.response.BaseResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends packets one after another on its own thread: the body is framed for its pid, posted, and
 * the callback gets (1, the answer's payload) or (0, null).
 */
public final class RequestManager {
    private static final RequestManager instance = new RequestManager();

    /**
     * A single worker runs the requests one at a time, so a slow post delays every request queued
     * after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return instance;
    }

    public void postRequest(final String url, final String pid, final byte[] data, final ResultCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] reply = HttpClient.post(url, PacketCodec.encodeRequest("k", pid, data));
                // A null or empty reply skips parsing and counts as a failure.
                BaseResponse response = reply == null || reply.length == 0 ? null : AppConfig.parseResponse(pid, reply);
                if (response != null && response.isSuccess()) {
                    // The callback runs on the worker thread, so it must hand off any work that
                    // needs another thread.
                    callback.onResult(1, ((PacketResponse) response).payload);
                } else {
                    callback.onResult(0, null);
                }
            }
        });
    }
}
