package com.android.volley1;

/**
 * Timeout of a request, and how often a timed-out request is sent again (the timeout growing each time).
 */
public class DefaultRetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /** Readies the next try, or throws the error when no try is left. */
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // The timeout grows before the check: 2500 ms with a multiplier of 1 becomes 5000 ms, and
        // a multiplier of 0 leaves it unchanged.
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        // With maxNumRetries 1, the first timeout sends the request again and the second throws.
        if (currentRetryCount > maxNumRetries) {
            throw error;
        }
    }
}
