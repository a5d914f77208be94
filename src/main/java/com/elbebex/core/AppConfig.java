package com.elbebex.core;

import android.content.Context;

import com.elbebex.core.config2.ConfigFactory;
import com.elbebex.core.packet.PacketCodec;
import com.elbebex.core.packet.PacketResponse;
import com.elbebex.core.response.BaseResponse;
import com.elbebex.core.response.Config;

import java.nio.charset.StandardCharsets;

/**
 * The packet protocol's keys and cipher. The frame header names the app and the cipher type, the
 * app key goes inside the encrypted packet, and the app secret keys the cipher both ways.
 */
public final class AppConfig {
    private final NetworkHelper networkHelper;
    private final Config config;
    /** The app secret, the key that WkSecretKeyNativeNew decrypts responses with. */
    public final String secretKey;

    public AppConfig(Context context, NetworkHelper networkHelper) {
        this.networkHelper = networkHelper;
        this.config = ConfigFactory.createDefaultConfig();
        this.secretKey = config.appSecret;
    }

    /** The frame header: app id and cipher type, "appId:type". */
    public byte[] getKey(String type) {
        return (networkHelper.getAppId() + ":" + type).getBytes(StandardCharsets.UTF_8);
    }

    public byte[] getAppKey() {
        return config.appKey.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] encrypt(byte[] data, String type) throws Exception {
        return WkSecretKeyNativeNew.crypt(true, WkSecretKeyNativeNew.transformation(type, true), data, secretKey);
    }

    /** The server's answer to a packet of pid; an unreadable answer is a failure. */
    public static BaseResponse parseResponse(String pid, byte[] data) {
        PacketResponse response = PacketCodec.parseResponse(data);
        return response != null ? response : new BaseResponse();
    }
}
