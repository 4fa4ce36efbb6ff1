/*
 * Handles host calls arriving from Flutter. Method calls and callback results are forwarded into
 * the game engine through GameJsbHelper, and modules are created on or cleared from the bridge.
 * create registers a factory-built module unless the bridge already holds one with the same module
 * name and second module name. dispose empties the bridge's module list.
 */
package game.jsb

import android.os.Handler
import app.dispatch.log.Logger
import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate
import com.dorratro.tt.gamebaselib.GameJsbHelper
import jsb.bridge.JsbBridge

class GameJsbHostApi constructor(
    private val creator: JsbModuleFactory,
    private val flutterApi: FlutterApi,
    private var platformThreadHandler: Handler,
    private val engineJsbDelegate: CocosGameEngineJsbDelegate,
    private val jsbOperateJsbDelegate: JsbBridge
) : JsbMessages.HostApi {

    companion object {
        private const val TAG = "TGameJsbHostApiImpl"
    }

    override fun invokeMethod(
        moduleName: String,
        secondModuleName: String,
        method: String,
        param: String
    ): JsbMessages.Response {
        Logger.debug(
            TAG,
            "invokeMethod() called with: moduleName = $moduleName, secondModuleName = $secondModuleName, method = $method, param = $param"
        )
        // This always reports success; the response does not reflect the helper's outcome.
        GameJsbHelper.invokeJsbFunction(moduleName, secondModuleName, method, param)
        return JsbMessages.Response.Builder().setSuccess(true).setMessage("").build()
    }

    override fun invokeCallback(id: Long, param: String): JsbMessages.Response {
        // The Long id is narrowed to Int for the helper, for example 5L becomes 5.
        GameJsbHelper.invokeCallback(id.toInt(), param)
        return JsbMessages.Response.Builder().setSuccess(true).setMessage("").build()
    }

    override fun create(
        moduleName: String,
        secondModuleName: String,
        methods: MutableList<String>
    ) {
        Logger.debug(
            TAG,
            "create() called with: moduleName = $moduleName, secondModuleName = $secondModuleName, methods = $methods"
        )
        // Modules are matched on both names only; their method lists are not compared.
        val module = jsbOperateJsbDelegate.modules.find {
            it.moduleName == moduleName && it.secondModuleName == secondModuleName
        }
        if (module != null) {
            Logger.warn(
                TAG,
                "repeat register module [moduleName = $moduleName, secondModuleName = $secondModuleName, methods = $methods]"
            )
            // A repeated create is ignored, so the first module's method list stays in effect.
            return
        }
        jsbOperateJsbDelegate.registerModule(
            creator.createModule(
                flutterApi,
                moduleName,
                secondModuleName,
                methods,
                platformThreadHandler
            )
        )
    }

    override fun dispose() {
        // This clears only the bridge's modules; names already appended to
        // AbstractJsbModule.registry stay there.
        jsbOperateJsbDelegate.modules.clear()
    }
}
