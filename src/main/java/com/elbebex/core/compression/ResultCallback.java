package com.elbebex.core.compression;

/**
 * Receives a numeric result code and an accompanying result object.
 */
public interface ResultCallback {
    /**
     * 结果码
     *
     * @param what 结果码
     * @param result 结果对象
     */
    void onResult(int what, Object result);
}
