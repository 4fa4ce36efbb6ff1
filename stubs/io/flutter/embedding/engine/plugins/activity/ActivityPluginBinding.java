// Stands for Flutter's io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding: the activity a plug-in is
// attached to, and the listeners it adds for new intents and permission results.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Fans each new intent or permission result out to a copy of its listener list, so every listener
 * runs and the result is true if any handled it; Flutter's ActivityPluginBinding is an interface
 * that also lets listeners be removed.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.NewIntentListener> newIntentListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionsListeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addOnNewIntentListener(PluginRegistry.NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionsListeners.add(listener);
    }

    public boolean onNewIntent(Intent intent) {
        boolean handled = false;
        for (PluginRegistry.NewIntentListener l : new ArrayList<>(newIntentListeners)) handled = l.onNewIntent(intent) || handled;
        return handled;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener l : new ArrayList<>(permissionsListeners)) {
            handled = l.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }
}
