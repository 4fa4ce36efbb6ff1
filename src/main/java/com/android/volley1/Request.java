/*
 * Holds a request's outgoing parts and hooks. RequestQueue sets sequence, orders requests by
 * getPriority, calls parseNetworkResponse on a network thread, then calls deliverResponse or
 * deliverError on the main thread. The defaults are no headers, a null body and NORMAL priority.
 */
package com.android.volley1;

import java.util.Collections;
import java.util.Map;

/**
 * A request of the queue: method, URL, headers and body going out; the subclass parses the answer
 * on a network thread and gets the result or the error on the main thread.
 */
public abstract class Request<T> {
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private boolean shouldCache = true;
    /**
     * With 2500 ms, one retry and multiplier 1, a first timeout raises the timeout to 5000 ms for
     * a second try. A second timeout exceeds the one retry and fails the request.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private Object tag;
    /**
     * Set by RequestQueue.add. Requests of equal priority leave the queue in this order.
     */
    int sequence;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public abstract void deliverResponse(T response);

    /**
     * With no error listener, the error is dropped.
     */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
