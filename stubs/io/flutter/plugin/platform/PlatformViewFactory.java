// Stands for Flutter's io.flutter.plugin.platform.PlatformViewFactory: makes the platform views of one view type.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    /** The creation arguments reach create() as the Dart side sent them, so the codec is not used. */
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
