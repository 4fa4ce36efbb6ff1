// Stands for Flutter's io.flutter.plugin.platform.PlatformViewRegistry (with its PlatformViewsController): keeps the
// view factories and answers the Dart side's "create" {id, viewType, params} and "dispose" {id} on flutter/platform_views,
// adding each view to the Flutter view.
package io.flutter.plugin.platform;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private ViewGroup flutterView;

    public PlatformViewRegistry(Context context, BinaryMessenger messenger) {
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            Map<String, Object> args = call.arguments();
            int id = (Integer) args.get("id");
            if ("create".equals(call.method)) {
                PlatformViewFactory factory = factories.get((String) args.get("viewType"));
                if (factory == null) {
                    result.error("error", "unregistered view type: " + args.get("viewType"), null);
                    return;
                }
                PlatformView view = factory.create(flutterView != null ? flutterView.getContext() : context, id, args.get("params"));
                // An id already in use is overwritten silently; Flutter rejects creating a view
                // whose id exists.
                views.put(id, view);
                if (flutterView != null) {
                    flutterView.addView(view.getView());
                    view.onFlutterViewAttached(flutterView);
                }
                result.success(id);
            } else if ("dispose".equals(call.method)) {
                PlatformView view = views.remove(id);
                if (view != null) {
                    View v = view.getView();
                    if (v.getParent() instanceof ViewGroup) {
                        ((ViewGroup) v.getParent()).removeView(v);
                        view.onFlutterViewDetached();
                    }
                    view.dispose();
                }
                result.success(null);
            } else {
                // Calls such as resize, offset and touch, which Flutter handles, get
                // not-implemented here.
                result.notImplemented();
            }
        });
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** The Flutter view the platform views are added to (null when the activity has gone). */
    public void attachToView(ViewGroup flutterView) {
        this.flutterView = flutterView;
    }
}
