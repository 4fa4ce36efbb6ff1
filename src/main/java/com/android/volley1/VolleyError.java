package com.android.volley1;

/**
 * Failure of a request; carries the server's response when there was one.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        // There is no message or cause here, so getMessage returns null.
        this.networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        this.networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        this.networkResponse = null;
    }
}
