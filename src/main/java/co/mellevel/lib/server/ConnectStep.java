/*
 * Names the stages of a connection attempt: getting servers from the API or cache, pinging them
 * plainly or over IPsec, an API refusal, and finishing.
 */
package co.mellevel.lib.server;

public enum ConnectStep {
    STEP_GET_SERVER,
    STEP_GET_SERVER_FROM_API,
    STEP_GET_SERVER_FROM_CACHE,
    STEP_GET_SERVER_FAILED,
    STEP_GET_SERVER_SUCCESS,
    STEP_PING_SERVER,
    STEP_PING_SERVER_ERROR,
    STEP_PING_SERVER_SUCCESS,
    STEP_PING_SERVER_IPSEC,
    STEP_PING_SERVER_ERROR_IPSEC,
    STEP_PING_SERVER_SUCCESS_IPSEC,
    STEP_API_FORBIDDEN,
    STEP_FINISH;
}
