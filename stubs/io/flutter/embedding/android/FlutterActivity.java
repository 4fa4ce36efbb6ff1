// Stands for Flutter's io.flutter.embedding.android.FlutterActivity: creates the engine, lets the subclass configure it,
// attaches the plug-ins to the activity, shows the Flutter view (a FlutterSurfaceView in a FrameLayout), forwards new
// intents and permission results to the plug-ins, and reports the Flutter UI displayed on start, no longer on stop.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this);

        FrameLayout flutterView = new FrameLayout(this);
        FlutterSurfaceView surfaceView = new FlutterSurfaceView(this, getTransparencyMode() == TransparencyMode.transparent);
        onFlutterSurfaceViewCreated(surfaceView);
        flutterView.addView(surfaceView);
        flutterEngine.getPlatformViewRegistry().attachToView(flutterView);
        setContentView(flutterView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs at every start, unlike Flutter, where onFlutterUiDisplayed runs once the first
        // frame has rendered.
        onFlutterUiDisplayed();
    }

    @Override
    protected void onStop() {
        onFlutterUiNoLongerDisplayed();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        flutterEngine.getPlugins().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        flutterEngine.getPlatformViewRegistry().attachToView(null);
        flutterEngine.destroy();
        super.onDestroy();
    }

    /**
     * Empty here, so a subclass must add each plug-in itself; Flutter's default registers the
     * app's generated plug-ins.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }

    protected TransparencyMode getTransparencyMode() {
        return TransparencyMode.opaque;
    }

    public void onFlutterSurfaceViewCreated(FlutterSurfaceView flutterSurfaceView) {
    }

    public void onFlutterUiDisplayed() {
    }

    public void onFlutterUiNoLongerDisplayed() {
    }
}
