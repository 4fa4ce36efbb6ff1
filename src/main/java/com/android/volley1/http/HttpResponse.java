/*
 * A mutable holder filled through public fields or setters; unset fields keep Java's defaults,
 * null and 0. RequestQueue reads only statusCode, headers and content. It copies headers into a
 * case-insensitive map and closes content itself on a status outside 2xx.
 */
package com.android.volley1.http;

import java.io.InputStream;
import java.util.Map;

/**
 * What an {@code HttpStack} got back: status, headers and the body as an open stream.
 */
public class HttpResponse {
    /**
     * Left open for whoever reads the response.
     */
    public InputStream content;
    public int statusCode;
    public String contentEncoding;
    public String reasonPhrase;
    public long contentLength;
    public String contentType;
    public Map<String, String> headers;

    public void setContent(InputStream content) {
        this.content = content;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
