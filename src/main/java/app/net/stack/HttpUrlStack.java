/*
 * Carries out Volley requests over OkHttp's HttpURLConnection implementation. performRequest
 * merges the request's headers with the extra ones and opens a connection through openConnection.
 * It adds the headers, then applyMethod sets the verb and writes any body. fetchResponse copies
 * the status, metadata, body stream and headers into an HttpResponse. parseHeaders joins each
 * header's values with a trailing ";" after every value, which is the form FileDownloadRequest
 * strips when reading Content-Length.
 */
package app.net.stack;

import com.android.volley1.http.HttpResponse;

import com.android.volley1.Request;
import com.android.volley1.toolbox.HttpStack;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.internal.huc.OkHttpURLConnection;

/**
 * {@link HttpStack} that sends each request over a {@link OkHttpURLConnection} connection
 * opened with the client given to the constructor.
 */
public class HttpUrlStack implements HttpStack {
    public OkHttpClient client;

    public HttpUrlStack(OkHttpClient client) {
        this.client = client;
    }

    /**
     * With a null body nothing is written and no Content-Type is added. The stream is closed even
     * when the write fails.
     */
    public static void writeBody(HttpURLConnection connection, Request<?> request) throws IOException {
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", request.getBodyContentType());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
    }

    public static void applyMethod(HttpURLConnection connection, Request<?> request) throws IOException {
        // The codes match Volley's Request.Method numbering. Only POST, PUT and PATCH send a body,
        // and any other code throws.
        switch (request.getMethod()) {
            case 0: {
                connection.setRequestMethod("GET");
                break;
            }
            case 3: {
                connection.setRequestMethod("DELETE");
                break;
            }
            case 1: {
                connection.setRequestMethod("POST");
                writeBody(connection, request);
                break;
            }
            case 2: {
                connection.setRequestMethod("PUT");
                writeBody(connection, request);
                break;
            }
            case 4:
                connection.setRequestMethod("HEAD");
                break;
            case 5:
                connection.setRequestMethod("OPTIONS");
                break;
            case 6:
                connection.setRequestMethod("TRACE");
                break;
            case 7: {
                connection.setRequestMethod("PATCH");
                writeBody(connection, request);
                break;
            }
            default: {
                throw new IllegalStateException("Unknown method type.");
            }
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        String url = request.getUrl();
        HashMap<String, String> map = new HashMap<>();
        // The extra headers are added second, so they win when the same key appears in both maps.
        // Keys compare case-sensitively.
        map.putAll(request.getHeaders());
        map.putAll(additionalHeaders);

        URL parsedUrl = new URL(url);
        OkHttpURLConnection connection = openConnection(parsedUrl, request);
        for (String headerName : map.keySet()) {
            connection.addRequestProperty(headerName, map.get(headerName));
        }
        // The method is applied after the headers because writeBody opens the output stream, which
        // starts sending the request.
        applyMethod(connection, request);
        return fetchResponse(connection);
    }

    public final HashMap<String, String> parseHeaders(OkHttpURLConnection connection) {
        HashMap<String, String> map = new HashMap<>();

        Map<String, List<String>> headerFields = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            // HttpURLConnection reports the status line under a null key, and this check skips it.
            if (entry.getKey() != null) {
                StringBuilder stringBuilder = new StringBuilder();
                // For example, the values ["a", "b"] become "a;b;", and a single Content-Length of
                // 1000 becomes "1000;".
                for (String s : entry.getValue()) {
                    stringBuilder.append(s);
                    stringBuilder.append(";");
                }
                map.put(entry.getKey(), stringBuilder.toString());
            }
        }
        return map;
    }

    public final OkHttpClient getClient() {
        return client;
    }

    /**
     * Opens a connection to the URL with the request's timeout, caching off and input on.
     *
     * @param url     the target URL
     * @param request the request supplying the timeout
     * @return an open connection
     */
    public final OkHttpURLConnection openConnection(URL url, Request<?> request) {
        // A new connection is created per request but shares the one client. Only the connect
        // timeout is taken from the request.
        OkHttpURLConnection connection = new OkHttpURLConnection(url, getClient());
        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    public final HttpResponse fetchResponse(OkHttpURLConnection connection) throws IOException {
        HttpResponse response = new HttpResponse();

        InputStream content;
        try {
            // getInputStream throws for error statuses, so the error stream is used instead. That
            // keeps error bodies readable, though the error stream can be null.
            content = connection.getInputStream();
        } catch (IOException e) {
            content = connection.getErrorStream();
        }
        response.setContent(content);
        response.setStatusCode(connection.getResponseCode());
        response.setContentEncoding(connection.getContentEncoding());
        response.setReasonPhrase(connection.getResponseMessage());
        // HttpURLConnection returns -1 here when the length is unknown.
        response.setContentLength(connection.getContentLength());
        response.setContentType(connection.getContentType());

        response.setHeaders(parseHeaders(connection));

        return response;
    }
}
