package com.android.volley1;

/**
 * A parsed result or the error that took its place.
 */
public class Response<T> {
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /** This fork keeps no cache, so the cache entry is not kept. */
    public static <T> Response<T> success(T result, Object cacheEntry) {
        // The entry is ignored whatever is passed.
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        // Success is only "no error": a success may carry a null result.
        return error == null;
    }
}
