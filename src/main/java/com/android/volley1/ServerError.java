package com.android.volley1;

/**
 * The server answered with an error status, or its answer could not be used.
 */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        // Carries the response so the listener can read its status and headers.
        super(response);
    }

    public ServerError(String message) {
        super(message);
    }

    public ServerError(Throwable cause) {
        super(cause);
    }
}
