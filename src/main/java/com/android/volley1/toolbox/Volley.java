package com.android.volley1.toolbox;

import android.content.Context;

import com.android.volley1.RequestQueue;

public class Volley {
    /** A started queue with four network threads over the stack (this fork keeps no disk cache). */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // Returned already started, so requests added now begin straight away.
        RequestQueue queue = new RequestQueue(stack, 4);
        queue.start();
        return queue;
    }
}
