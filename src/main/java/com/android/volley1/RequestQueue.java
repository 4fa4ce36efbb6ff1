/*
 * Pending requests wait in one priority queue that start's daemon threads take from. Each thread
 * sends a request through the HttpStack, parses it there, and posts the result or error to the
 * main looper. A VolleyError or RuntimeException reaches the request through deliverError.
 */
package com.android.volley1;

import android.os.Handler;
import android.os.Looper;

import com.android.volley1.http.HttpResponse;
import com.android.volley1.toolbox.HttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on network threads, higher priority first, and hands their results to the main thread.
 */
public class RequestQueue {
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Equal priorities go by sequence, oldest first. Otherwise the higher ordinal wins: IMMEDIATE
     * (3) against LOW (0) gives 0 - 3 = -3, so IMMEDIATE is taken first.
     */
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<>(11, (a, b) ->
            a.getPriority() == b.getPriority() ? a.sequence - b.sequence : b.getPriority().ordinal() - a.getPriority().ordinal());
    private final HttpStack stack;
    private final int threadPoolSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(HttpStack stack, int threadPoolSize) {
        this.stack = stack;
        this.threadPoolSize = threadPoolSize;
    }

    public void start() {
        for (int i = 0; i < threadPoolSize; i++) {
            Thread thread = new Thread(this::dispatch, "volley-network-" + i);
            // Daemon threads do not keep the process alive. Each call to start adds threadPoolSize
            // more.
            thread.setDaemon(true);
            thread.start();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.sequence = sequence.incrementAndGet();
        networkQueue.add(request);
        return request;
    }

    private void dispatch() {
        while (true) {
            try {
                perform(networkQueue.take());
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private <T> void perform(Request<T> request) {
        Response<T> parsed;
        try {
            parsed = request.parseNetworkResponse(performRequest(request));
        } catch (VolleyError error) {
            parsed = Response.error(error);
        } catch (RuntimeException e) {
            parsed = Response.error(new VolleyError(e));
        }
        // A final copy that the posted lambda can capture, since parsed is assigned in several
        // branches.
        Response<T> response = parsed;
        mainHandler.post(() -> {
            if (response.isSuccess()) {
                request.deliverResponse(response.result);
            } else {
                request.deliverError(response.error);
            }
        });
    }

    /** Sends the request, again under its retry policy after a timeout; a status outside 2xx is a ServerError. */
    private NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                HttpResponse http = stack.performRequest(request, Collections.emptyMap());
                // Header lookups then ignore case, so Content-Type and content-type find the same
                // value.
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                headers.putAll(http.headers);
                NetworkResponse response = new NetworkResponse(http.statusCode, headers, http.content);
                // A 304 or a 404 closes the body and throws ServerError with the response. A 2xx
                // keeps the body open for parseNetworkResponse.
                if (http.statusCode < 200 || http.statusCode > 299) {
                    if (http.content != null) {
                        http.content.close();
                    }
                    throw new ServerError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new VolleyError(e));
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }
}
