/*
 * Holds process-wide request state: a singleton with a main-looper handler, a list of pending
 * requests and a cached thread pool. RequestRunnable sends a request, passes its response to
 * postResult, which posts a CallbackPoster to the main handler, and finally removes the request
 * from pendingRequests. cancel and reset mark requests cancelled, so the later checks in
 * RequestRunnable and CallbackPoster drop their results.
 */
package com.melrara.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
	
	/** The http mainHandler. */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            Object obj = msg.obj;
            
            // A message carrying an HttpRequest cancels it as a timeout; clearing its callback
            // means a later response is not delivered.
            if (obj != null && obj instanceof HttpRequest) {
                HttpRequest request = (HttpRequest) obj;
                
                request.cancel();
                
                if (request.showLog) {
                    
                    Log.i("THttpClient", "http request overtime, url="
                            + request.url);
                }
            }
        }
    };
	
	/** Single instance. */
	public static volatile HttpClient instance;
	
	/** The pending requests. */
    public CopyOnWriteArrayList<HttpRequest> pendingRequests = new CopyOnWriteArrayList<HttpRequest>();
    
    /** Thread executionExecutor*/
    public ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Gets the single instance of HttpClient.
	 * 
	 * @return single instance of HttpClient
	 */
	public static HttpClient getInstance() {
		// Double-checked locking on the volatile field builds at most one client even when several
		// threads call this first.
		if (instance == null) {
			synchronized (HttpClient.class) {
				if (instance == null) {
					instance = new HttpClient();
				}
			}
		}
		return instance;
	}
	
	public static String normalizeUrl(String url) {
		
		if(!TextUtils.isEmpty(url))
			url = url.trim();
		
		// A url with no '?' or nothing after it splits to one part and is returned trimmed.
		String[] spUrl = url.split("\\?");
		
		//?前面的域名部分
        String pre = spUrl[0];
        
        //?后面的请求参数，目前只有这种形式  xxxt=xxxt&ssss=sdfdf
        if(spUrl.length == 1){
        	//直接返回
        	return url;
        }else{
        	// Keys are insertion indexes, so repeated parameter names are all kept in their
        	// original order.
        	Map<String, String> params = new LinkedHashMap<String, String>();
        	
        	String[] suf = spUrl[1].split("&");
        	for(String content : suf){
        		String[] np = content.split("=", 2);
        		try {
					// Only the value is URL-encoded; a part with no '=' gets an empty value, e.g.
					// "q=a b&x" yields "q=a+b" and "x=".
					params.put(String.valueOf(params.size()), np[0] + "=" + URLEncoder.encode(np.length > 1 ? np[1] : "", "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return url;
				}
        	}
        	
        	StringBuffer param = new StringBuffer();
			Iterator<Entry<String, String>> i = params.entrySet().iterator();
			while (i.hasNext()) {  
			     Entry<String, String> entry = i.next();
			     param.append(TextUtils.isEmpty(param.toString()) ? "?" : "&")
	                  .append(entry.getValue());  
			}
			
			String normalUrl = pre + param.toString();
			
			return normalUrl;
        }
		
	}
	
	public static void postResult(HttpClient httpClient, HttpRequest request,
            String response) {


			Handler mainHandler = httpClient.mainHandler;
			// Skipped when the request has no callback, which is the case after cancel().
			if (mainHandler != null && request != null
					&& request.callback != null) {
				mainHandler.post(new CallbackPoster(request, response));
			}
	}
	
	/**
	 * A null tag cancels every pending request. Cancelled requests are removed from the list;
	 * requests whose tag did not match stay pending.
	 */
	public final void cancel(Object tag) {
        HttpRequest request;
        // The list's iterator walks a snapshot, so removing inside the loop is allowed.
        for (Iterator<HttpRequest> it = pendingRequests.iterator(); it.hasNext();) {
            
            request = it.next();
            
            if (request != null) {
                if (tag == null || tag.equals(request.tag)) {
                    request.cancel();
                    pendingRequests.remove(request);
                }
            }
        }

        // Also drops requests added while the loop ran, so a null tag leaves the list empty.
        if (tag == null && pendingRequests != null) {
            pendingRequests.clear();
        }
    }
	
	/**
	 * Does nothing when no client was made yet. The next getInstance() builds a fresh client with
	 * a new executor.
	 */
	public static void reset() {
        if (instance == null) {
            return;
        }
        instance.cancel(null);
        instance.pendingRequests.clear();
        instance = null;
    }

	/**
	 * Drops the shared trust manager too; the next HTTPS request builds a fresh one.
	 */
	public static void release() {
        // HttpsConnection objects already built keep the SSLContext they made with the old
        // manager.
        CertTrustManager.instance = null;
    }

}
