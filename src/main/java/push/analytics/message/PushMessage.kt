/*
 * Answers two Flutter channel queries: push enablement is always reported as false, and the device
 * check delegates to RomInfo.
 */
package push.analytics.message

import app.util.RomInfo
import io.flutter.plugin.common.MethodChannel

class PushMessage {
    class Replies {

        fun isPushEnable(result: MethodChannel.Result) {
            result.success(false)
        }

        fun isXiaomiDevice(result: MethodChannel.Result) {
            result.success(RomInfo.RomChecks.isXiaoMi())
        }
    }

    companion object {
        val handlers = Replies()
    }
}
