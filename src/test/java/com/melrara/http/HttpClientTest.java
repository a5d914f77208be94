package com.melrara.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** The answers that reached the callback. */
    private final List<String> answers = new ArrayList<>();

    /** Queues a request the way SearchActivity does and waits for its answer on the main looper. */
    private void send(String url, byte[] body) throws InterruptedException {
        HttpClient client = HttpClient.getInstance();
        HttpRequest request = new HttpRequest();
        request.url = url;
        request.body = body;
        request.callback = new HttpRequest.Callback() {
            @Override
            public void onResult(boolean success, String response) {
                answers.add(response);
            }
        };
        client.pendingRequests.add(request);
        client.executor.execute(new RequestRunnable(client, request));
        for (int i = 0; i < 500 && client.pendingRequests.contains(request); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bodyIsPostedAndAFailedAnswerComesBackAsNull() throws Exception {
        StandInServer.get().handle("suggestion.baidu.com", "/post", r -> StandInServer.Response.text(200,
                "text/plain", r.method + " " + r.bodyText()));
        StandInServer.get().handle("suggestion.baidu.com", "/missing", r -> StandInServer.Response.text(404,
                "text/plain", "no such page"));

        send("http://suggestion.baidu.com/post", "q=1".getBytes(StandardCharsets.UTF_8));
        send("http://suggestion.baidu.com/missing", null);

        assertEquals("POST q=1", answers.get(0));
        assertNull(answers.get(1));
    }

    @Test
    public void anHttpsRequestUsesItsOwnTrustAndLeavesTheDefaultAlone() throws Exception {
        StandInServer.get().handle("suggestion.baidu.com", "/post", r -> StandInServer.Response.text(200,
                "text/plain", r.method + " " + r.bodyText()));
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        assertNotSame(before, new HttpsConnection("https://suggestion.baidu.com/post").connection.getSSLSocketFactory());
        send("https://suggestion.baidu.com/post", "q=2".getBytes(StandardCharsets.UTF_8));
        assertEquals("POST q=2", answers.get(0));
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
