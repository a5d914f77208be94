/*
 * Performs one HttpRequest synchronously on the calling thread and sends the outcome to the main
 * thread through HttpClient.postResult. The cancelled flag is checked before sending and again
 * after the response returns, because cancel can be called from another thread meanwhile. In every
 * case the request leaves the client's pending list at the end.
 */
package com.melrara.http;

import android.os.Process;
import android.util.Log;

public final class RequestRunnable implements Runnable {

    public final HttpClient client;
    public final HttpRequest request;

    public RequestRunnable(HttpClient client, HttpRequest request) {
        
        this.client = client;
        this.request = request;
    }

    public final void run() {
        
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            
            try {
        
                if (!request.cancelled) {
                    String url = request.url;
                    if (request.showLog) {
                        Log.w("HttpClient", "=======================================");

                        Log.w("HttpClient", "url=" + url);
                        Log.w("HttpClient", "=======================================");
                    }
                    
                    // Normalizing encodes query values, but the scheme test below still reads the
                    // raw request.url.
                    url = HttpClient.normalizeUrl(url);
                    
                    String requestResponse = null;
                        
                        // Only a lowercase "https:" prefix with no leading spaces selects
                        // HttpsConnection; anything else uses HttpConnection.
                        if (request.url.startsWith("https:")) {
                            
                            requestResponse = new HttpsConnection(url).send(request);
                        }
                        else 
                        {
                            requestResponse = new HttpConnection(url)
                                    .send(request);
                        }
                    
                    if (request.cancelled) {
                        return;
                    }
                    
                    if (request.callback != null) {
                        
                        HttpClient.postResult(client,
                                request, requestResponse);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed send reaches the callback as a null response.
                if (request.callback != null) {
                    HttpClient.postResult(client,
                            request, null);
                }
            }
            
        } finally {
            try {
                
                // Runs for cancelled, successful and failed requests alike, so finished requests
                // do not stay listed.
                client.pendingRequests.remove(request);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
