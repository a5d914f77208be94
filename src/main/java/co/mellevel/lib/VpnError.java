/*
 * Kinds of failure passed to VpnListener.onError, each with a numeric code and a short message.
 * The codes run from 0 to 7 in declaration order.
 */
package co.mellevel.lib;

import androidx.annotation.Keep;

/**
 * Vpn错误枚举
 *
 */
@Keep
public enum VpnError {
    NO_VALID_SERVER(0, "no valid server"),
    INVALID_CONFIG(1, "invalid config"),
    INCOMPATIBLE_OS(2, "incompatible os"),
    FAIL_TO_START_SERVICE(3, "fail to start service"),
    NO_NETWORK(4, "no network"),
    FORBIDDEN_USER(5, "forbidden user"),
    CONNECT_TIMEOUT(6, "connect timeout"),
    INCOMPATIBLE_NATIVE_LIB(7, "incompatible native lib");

    /**
     * Stored apart from the ordinal, although the two match for every constant as declared.
     */
    public final int code;
    public final String message;

    VpnError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
