package app.shell

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

/** The Flutter activity base: registers every plug-in on the engine and opens the activity's own channel. */
open class BaseActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Runs after super, on every engine this activity configures.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // The channel is static, so the engine configured last replaces the earlier one.
        methodChannel = MethodChannel(flutterEngine.dartExecutor, CHANNEL)
    }

    companion object {
        const val CHANNEL = "com.dorratro/app"

        /**
         * Shared by all instances. It is null until some engine has been configured.
         */
        private var methodChannel: MethodChannel? = null

        @JvmStatic
        fun getMethodChannel() = methodChannel
    }
}
