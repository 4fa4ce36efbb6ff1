package com.android.volley1;

import java.io.InputStream;
import java.util.Map;

/**
 * A server's answer as the request sees it; the body stays a stream for the request to read.
 */
public class NetworkResponse {
    public final int statusCode;
    /** Header values by name, names compared without case. */
    public final Map<String, String> headers;
    /** The body stream. */
    public final InputStream body;

    public NetworkResponse(int statusCode, Map<String, String> headers, InputStream body) {
        this.statusCode = statusCode;
        // Used as given. RequestQueue passes a case-insensitive TreeMap here.
        this.headers = headers;
        // On success the queue leaves this open, so reading and closing it is the request's job.
        this.body = body;
    }
}
