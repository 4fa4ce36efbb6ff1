/*
 * Builds the module that GameJsbHostApi registers on create, always as a SimpleJsbModule.
 */
package game.jsb

import android.os.Handler

class JsbModuleFactory {
    fun createModule(
        flutterApi: FlutterApi,
        moduleName: String,
        secondModuleName: String,
        methods: MutableList<String>,
        handler: Handler
    ) = SimpleJsbModule(flutterApi, moduleName, secondModuleName, methods, handler)
}
