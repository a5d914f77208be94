package com.melrara.http;

/**
 * Result of an asynchronous request: a result code and the object it carries (null when none).
 */
public interface Callback {
    void onComplete(int code, Object obj);
}
