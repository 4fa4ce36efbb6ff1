package com.android.volley1;

/**
 * Thrown while a response is read when its request was cancelled.
 */
public class CancelHandle extends Exception {
    public CancelHandle(String message) {
        super(message);
    }
}
