/*
 * Delivers a finished request's response to its callback as a Runnable that HttpClient.postResult
 * posts to the main-thread handler. The cancelled flag is read again when the task runs, so a
 * cancel landing between posting and running drops the result. Exceptions thrown by the callback
 * are printed and not rethrown.
 */
package com.melrara.http;

public final class CallbackPoster implements Runnable {
    
    public final HttpRequest request;
    public final boolean success;
    public final String response;

    public CallbackPoster(HttpRequest request, String response) {
        
        this.request = request;
        // Every instance reports success; a failed send reaches the callback as a null response,
        // not a false flag.
        success = true;
        this.response = response;
    }

    public final void run() {
        
        if (!request.cancelled) {
            try {
                
                HttpRequest.Callback callback = request.callback;
                boolean result = success;
                
                try {
                    
                    if (response == null) {
                        
                        callback.onResult(result, null);
                    } else {
                        
                        callback.onResult(result, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    
                    request.callback.onResult(false, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
