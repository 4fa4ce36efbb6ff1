/*
 * Hosts a transparent Flutter view over a white frame with an image placeholder beneath it. When
 * the Flutter UI stops displaying, the surface is copied into a bitmap shown by the placeholder.
 * When the UI displays again, the placeholder is cleared after a delay unless another snapshot
 * started meanwhile, and renderCounter links these two paths.
 */
package com.dorratro.ttchat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import app.dispatch.log.Logger
import app.shell.BaseActivity

import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.TransparencyMode

class MainActivity : BaseActivity() {
    private var rootLayout: FrameLayout? = null
    private var placeholderView: ImageView? = null
    /**
     * Incremented for each snapshot; a pending clear runs only if the value still matches the one
     * captured when the clear was scheduled.
     */
    private var renderCounter = 0
    private var flutterSurface: FlutterSurfaceView? = null

    override fun getTransparencyMode() = TransparencyMode.transparent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onFlutterSurfaceViewCreated(flutterSurfaceView: FlutterSurfaceView) {
        super.onFlutterSurfaceViewCreated(flutterSurfaceView)

        flutterSurface = flutterSurfaceView
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()

        val counter = renderCounter

        // Example: counter captured as 3; if a snapshot bumps it to 4 within 500 ms, this clear is
        // skipped and the new snapshot stays visible.
        Handler(Looper.getMainLooper()).postDelayed({
            if (counter == renderCounter) {
                placeholderView?.setImageDrawable(null)
            }
        }, 500)
    }

    override fun onFlutterUiNoLongerDisplayed() {
        super.onFlutterUiNoLongerDisplayed()

        val placeholder = placeholderView ?: return
        val surface = flutterSurface ?: return

        // A zero-sized surface cannot back a bitmap, so no snapshot is taken then.
        if (surface.width > 0 && surface.height > 0) {
            renderCounter++
            val bitmap = Bitmap.createBitmap(surface.width, surface.height, Bitmap.Config.ARGB_8888)
            try {
                PixelCopy.request(
                    surface,
                    bitmap,
                    this::onPixelCopyFinished,
                    Handler(Looper.getMainLooper())
                )
                // The bitmap is shown before the copy finishes; onPixelCopyFinished redraws it on
                // success or clears it on failure.
                placeholder.setImageBitmap(bitmap)
            } catch (ex: IllegalArgumentException) {
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // Set before super so getIntent returns the new intent during the rest of the handling.
        setIntent(intent)
        super.onNewIntent(intent)
        Logger.log("BaseActivity", "onNewIntent: ${intent.action}, ${intent.data}")
    }

    override fun setContentView(view: View) {
        val imageView = ImageView(this.getContext())
        placeholderView = imageView

        val layout = FrameLayout(this)
        layout.setBackgroundColor(Color.WHITE)
        // Added first, the image sits below the Flutter view and shows through where that view is
        // transparent.
        layout.addView(imageView)
        layout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        super.setContentView(layout)
        rootLayout = layout
    }

    companion object {
        fun reportCrash(message: String, cause: Any?) {
            BaseActivity.getMethodChannel()?.invokeMethod("onCrash", mapOf("message" to message, "cause" to cause))
        }
    }

    private fun onPixelCopyFinished(copyResult: Int) {
        if (copyResult == PixelCopy.SUCCESS) placeholderView?.invalidate() else placeholderView?.setImageDrawable(null)
    }
}
