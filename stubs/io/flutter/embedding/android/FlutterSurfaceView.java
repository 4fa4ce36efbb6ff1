// Stands for Flutter's io.flutter.embedding.android.FlutterSurfaceView: the SurfaceView Flutter renders into
// (here nothing renders into it).
package io.flutter.embedding.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context, boolean renderTransparently) {
        super(context);
        if (renderTransparently) {
            getHolder().setFormat(PixelFormat.TRANSPARENT);
            setZOrderOnTop(true);
        }
    }
}
