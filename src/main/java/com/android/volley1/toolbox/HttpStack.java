package com.android.volley1.toolbox;

import com.android.volley1.http.HttpResponse;

import com.android.volley1.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one request over HTTP and returns the answer with its body still open.
 */
public interface HttpStack {
    /**
     * A SocketTimeoutException thrown here is retried by the queue under the request's policy. Any
     * other IOException fails the request.
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}
