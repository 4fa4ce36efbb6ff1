// Stands for Flutter's io.flutter.embedding.engine.FlutterEngine: no Dart VM; holds the in-process messenger,
// the plug-ins and the platform view registry.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry;
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext();
        platformViewRegistry = new PlatformViewRegistry(app, dartExecutor);
        // Flutter's asset lookup key: flutter_assets/packages/<package>/<subpath>
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(app, this, dartExecutor, platformViewRegistry,
                (subpath, packageName) -> "flutter_assets/packages/" + packageName + "/" + subpath));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /**
     * Only detaches the plug-ins; Flutter's destroy also shuts down the native engine and its Dart
     * isolate.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
