package co.mellevel.lib.server;

/**
 * The API refused this app or device (HTTP 401/403). Unchecked, so it passes the IOException
 * retries in ApiRequests and reaches the task that reports STEP_API_FORBIDDEN.
 */
public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }
}
