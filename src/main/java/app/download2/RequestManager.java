/*
 * Holds one process-wide OkHttpClient and one Volley RequestQueue backed by HttpUrlStack, so every
 * request added through enqueue or enqueueWithTag is sent over that client. The instance is built
 * in a static initializer when the class loads. The static interceptor hook wraps every call made
 * by the client.
 */
package app.download2;

import android.content.Context;

import com.android.volley1.Request;
import com.android.volley1.RequestQueue;

import app.dispatch.log.Logger;
import app.file.util.AppContext;
import app.net.stack.HttpUrlStack;

import com.android.volley1.toolbox.Volley;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class RequestManager {

    public RequestQueue queue;
    public OkHttpClient client;
    public static final RequestManager INSTANCE;
    public static Interceptor interceptor;

    static {
        Logger.info("RequestManager", "initReqMgr");
        // Runs on first use of the class, so AppContext.getApplication must already return a
        // context by then.
        INSTANCE = new RequestManager(AppContext.getApplication());
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public RequestManager(Context context) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        // the interceptor is read on each call, so one assigned after INSTANCE was built still takes part
        okHttpClientBuilder.addInterceptor(chain -> interceptor != null ? interceptor.intercept(chain) : chain.proceed(chain.request()));
        this.client = okHttpClientBuilder.build();
        this.queue = Volley.newRequestQueue(context.getApplicationContext(),
                new HttpUrlStack(client));
    }

    public <T> void enqueue(Request<T> request) {
        // A null tag overwrites any tag the request already carried.
        enqueueWithTag(request, null);
    }

    public <T> void enqueueWithTag(Request<T> request, Object tag) {
        // A null request is ignored silently.
        if (null == request) {
            return;
        }
        request.setTag(tag);
        queue.add(request);
    }

}
