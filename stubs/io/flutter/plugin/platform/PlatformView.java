// Stands for Flutter's io.flutter.plugin.platform.PlatformView: an Android view shown inside the Flutter view.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    default void onFlutterViewAttached(View flutterView) {
    }

    default void onFlutterViewDetached() {
    }

    void dispose();
}
