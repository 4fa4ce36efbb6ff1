/*
 * A concrete module with no behaviour of its own, so AbstractJsbModule's forwarding functions can
 * be instantiated.
 */
package game.jsb

import android.os.Handler

class SimpleJsbModule(
    flutterApi: FlutterApi,
    moduleName: String,
    secondModuleName: String,
    methods: List<String>,
    handler: Handler
) : AbstractJsbModule(flutterApi, moduleName, secondModuleName, methods, handler)
