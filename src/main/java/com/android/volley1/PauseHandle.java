package com.android.volley1;

/**
 * Thrown while a response is read when its request was paused.
 */
public class PauseHandle extends Exception {
    public PauseHandle(String message) {
        super(message);
    }
}
