package com.melrara.http;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {

  public String url = null;
  public int retryCount;
  public Map<String, String> headers = null;
  public Callback callback = null;
  public Object tag;
  public boolean cancelled = false;
  public boolean showLog = true;
  public HashMap<String, String> extraHeaders = null;
  public byte[] body;
  /** Form fields, sent as the body of a POST when there is no body. */
  public Map<String, String> params;
  /** Connect and read timeout in ms; 0 keeps the defaults. */
  public int timeout;
  /** "GET" or "POST"; null chooses by the body. */
  public String method;

  /**
   * Invoked on the main thread through CallbackPoster.
   */
  public static abstract class Callback {
    public abstract void onResult(boolean success, String response);
  }
  
  public static final class HttpRequestBuilder {

      public String url = null;

      public int retryCount;

      public Map<String, String> headers = null;

      public Callback callback = null;

      public Object tag;

      /**
       * Defaults to false here, whereas HttpRequest.showLog defaults to true.
       */
      public boolean showLog;

      public HashMap<String, String> extraHeaders = null;

      public byte[] body;

      public Map<String, String> params;

      public int timeout;

      public String method;

  }
  
  /**
   * Both the runner and the poster check this flag, and the callback reference is dropped, so no
   * result is delivered after this call.
   */
  public final void cancel()
  {
    this.cancelled = true;
    this.callback = null;
  }
}
