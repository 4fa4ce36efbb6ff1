/*
 * Creates the Flutter platform views that show the game. create reads the requested width and
 * height in dp from the creation arguments, converts them to pixels, and records them as the
 * window size in MiniGameManager. On Huawei devices it may then overwrite the context's display
 * metrics with those of a virtual display of that size. It returns a GamePlatformView over the
 * shared root view.
 */
package minigame.factory

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.util.DisplayMetrics
import android.view.Display
import app.dispatch.log.Logger
import app.minigame.manager.MiniGameManager
import app.util.RomInfo
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import minigame.cocos.GamePlatformView
import kotlin.math.roundToInt

class MiniGameViewFactory(private val activity: Activity, private val rootViewFactory: RootViewFactory): PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    companion object {
        const val TAG = "mini_game_view_factory"
    }

    /**
     * At most one virtual display is held; creating a new one releases the previous one first.
     */
    private var virtualScreen: VirtualDisplay? = null

    /**
     * huawei--anti compat mode
     */
    fun createVirtualDisplay(dpWidth: Int, dpHeight: Int): Display {
        val displayManager = this.activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val metrics: DisplayMetrics = activity.resources.displayMetrics
        val densityDpi = metrics.densityDpi
        this.virtualScreen?.release()
        // The display has no surface and no flags. Only its metrics are used, by adjustDensity.
        val virtualScreen: VirtualDisplay = displayManager.createVirtualDisplay("flutter-hw-vd", dpWidth, dpHeight, densityDpi, null, 0)
        this.virtualScreen = virtualScreen
        return virtualScreen.display
    }

    /**
     * Expects a list whose first two items are the width and height as Double. Any other item type
     * gives 0.0, and a non-list gives (0.0, 0.0). For example, [360.0, 640.0] yields 360.0 to
     * 640.0.
     */
    fun parseArgs(args: Any?): Pair<Double, Double> {
        var width = 0.0
        var height = 0.0
        if (args is List<*>) {
            width = args[0] as? Double ?: 0.0
            height = args[1] as? Double ?: 0.0
            Logger.debug(TAG, "parseArgs $width, $height")
        }
        return width to height
    }

    private fun dpToPx(dp: Double): Int {
        // Rounds to the nearest pixel. For example, 360 dp at density 3.0 gives 1080 px.
        return (dp * activity.resources.displayMetrics.density).roundToInt()
    }

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        Logger.debug(TAG, "context $context, viewId $viewId, args $args")

        val (width, height) = parseArgs(args)
        val widthCompat = dpToPx(width)
        val heightCompat = dpToPx(height)
        MiniGameManager.setWindowSize(widthCompat, heightCompat)

        // huawei--anti-compat
        adjustDensity(context, widthCompat, heightCompat)

        return GamePlatformView(rootViewFactory)
    }

    private fun adjustDensity(context: Context, widthCompat: Int, heightCompat: Int) {
        // huawei--anti-compat
        if (RomInfo.RomChecks.isHuawei()) {
            val activityMetrics = activity.resources.displayMetrics
            Logger.debug(TAG, "activityMetrics = $activityMetrics")

            val metrics = context.resources.displayMetrics
            Logger.debug(TAG, "metrics = $metrics")
            // Only when the view's context reports a lower density than the activity are that
            // context's metrics overwritten in place with the virtual display's metrics.
            if (metrics.density < activityMetrics.density) {
                val display = createVirtualDisplay(widthCompat, heightCompat)

                val displayMetrics = DisplayMetrics()
                display.getMetrics(displayMetrics)
                metrics.setTo(displayMetrics)
                Logger.debug(TAG, "after set, metrics = $metrics")
            }
        }
    }
}
