package com.elbebex.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.bluefay.context.AppContext;
import com.elbebex.core.compression.ResultCallback;
import com.elbebex.core.AppConfig;
import com.elbebex.core.HttpClient;
import com.elbebex.core.packet.PacketCodec;
import com.melrara.browser.BrowserApp;
import com.melrara.proto.ProfileProto.ProfileInfo;

/**
 * Posts the device profile to the config server and yields 1 on success, 0 on failure, or 10 when
 * there is no network.
 */
public final class ServerRequestTask extends AsyncTask {
    /** 产品ID */
    private static String productId = "04401011";
    private ResultCallback listener;
    private String requestTag;

    public ServerRequestTask(ResultCallback listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (BrowserApp.getCoreHelper() != null && BrowserApp.getCoreHelper().isEnabled()) {
            ConnectivityManager cm =
                    (ConnectivityManager) AppContext.getContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                // 网络可用
            } else {
                // 10 means no active or connecting network; no request is attempted.
                return 10;
            }
            // The execute arguments must be Strings in the order mac, version, msisdn.
            final String mac = (String) objects[0];
            final String version = (String) objects[1];
            final String msisdn = (String) objects[2];

            // 打包protobuf协议。
            final ProfileInfo.Builder reportBuilder = ProfileInfo.newBuilder();
            reportBuilder.setField1(mac);
            reportBuilder.setField2(version);
            reportBuilder.setField3(msisdn);
            ProfileInfo report = (ProfileInfo) reportBuilder.build();
            byte[] data = report.toByteArray();
            BrowserApp.getInstance();
            // The profile is wrapped using productId, and the response is parsed with the same
            // productId.
            data = PacketCodec.encodeRequest("k", productId, data);
            // 通过网络访问服务器，并获得返回数据。
            data = HttpClient.post("https://config.example/alps/fcompb.pgs", data);
            // Both a null and an empty response count as failure.
            if (data == null) {
                return 0;
            } else if (data.length == 0) {
                return 0;
            }
            BrowserApp.getInstance();
            // 根据返回数据解析获得服务器端结果状态。
            if (AppConfig.parseResponse(productId, data).isSuccess()) {
                // 成功。

                return 1;
            } else {
                // 失败。

                return 0;
            }
        }

        // Also 0 when the core helper is missing or disabled, so 0 alone does not separate this
        // from a server failure.
        return 0;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) {
            // requestTag is never assigned in this class, so the second argument is always null.
            listener.onResult((Integer) result, requestTag);
        }
    }
}
