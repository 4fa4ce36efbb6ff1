// Stands for the io.flutter.plugins.GeneratedPluginRegistrant that Flutter's tooling generates: adds every plug-in to
// the engine.
package io.flutter.plugins;

import android.util.Log;

import java.util.function.Supplier;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Builds and adds each plug-in in its own try, so one that throws is logged and the rest still
 * register; the generated class also names the failing plug-in in its log line.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        add(flutterEngine, app.intent.AppIntentPlugin::new);
        add(flutterEngine, app.memory.MemoryPlugin::new);
        add(flutterEngine, app.share.SharePlugin::new);
        add(flutterEngine, app.resolution.ScreenPlugin::new);
        add(flutterEngine, sys.locale.SysLocalePlugin::new);
        add(flutterEngine, plugin.openapp.OpenAppPlugin::new);
        add(flutterEngine, receiveintent.ReceiveIntentPlugin::new);
        add(flutterEngine, app.mediapicker.MediaPickerPlugin::new);
        add(flutterEngine, app.check.MultiOpenCheckPlugin::new);
        add(flutterEngine, app.coroutine.GrpcPlugin::new);
        add(flutterEngine, push.analytic.plugin.PushMessageAnalyticPlugin::new);
        add(flutterEngine, evtatix.AppStorePlugin::new);
        add(flutterEngine, foregroundservice.ForegroundServicePlugin::new);
        add(flutterEngine, com.dorratro.gameplugin.GamePlugin::new);
    }

    private static void add(FlutterEngine flutterEngine, Supplier<FlutterPlugin> plugin) {
        try {
            flutterEngine.getPlugins().add(plugin.get());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin", e);
        }
    }
}
