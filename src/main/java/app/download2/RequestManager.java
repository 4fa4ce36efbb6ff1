package app.download2;

import android.content.Context;

import f.b.c.Request;
import f.b.c.RequestQueue;

import app.dispatch.log.Logger;
import app.file.util.AppContext;
import app.net.stack.HttpUrlStack;

import f.b.c.p.Volley;

import r.v;
import r.x;

public class RequestManager {

    public RequestQueue queue;
    public x client;
    public static final RequestManager INSTANCE;
    public static v interceptor;

    static {
        Logger.Logger.info("RequestManager", "initReqMgr");
        INSTANCE = new RequestManager(AppContext.getApplication());
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public RequestManager(Context context) {
        x.a okHttpClientBuilder = new x().B();
        if (interceptor != null) {
            okHttpClientBuilder.a(interceptor);
        }
        this.client = okHttpClientBuilder.b();
        this.queue = Volley.newRequestQueue(context.getApplicationContext(),
                new HttpUrlStack(client));
    }

    public <T> void enqueue(Request<T> request) {
        enqueueWithTag(request, null);
    }

    public <T> void enqueueWithTag(Request<T> request, Object tag) {
        if (null == request) {
            return;
        }
        request.setTag(tag);
        queue.add(request);
    }

}
