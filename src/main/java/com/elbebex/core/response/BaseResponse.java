package com.elbebex.core.response;

import com.bluefay.log.ExceptionReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    protected String retCode = "";
    protected String retMsg = "";

    private JSONObject buildJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("retcode", retCode); // key:"retcode"
            json.put("retmsg", retMsg); // key:"retmsg"
            return json;
        } catch (final JSONException e) {
            ExceptionReporter.report(e);
            // When put fails the error is reported and toString then yields an empty JSON object.
            return new JSONObject();
        }
    }

    public boolean isSuccess() {
        // Only the exact string "0" counts as success; the default empty retCode means failure.
        return "0".equals(retCode);
    }

    public String toString() {
        return buildJson().toString();
    }
}
