/*
 * Forwards three Activity events to one global listener, which Java sets as a static field;
 * setting another listener replaces the first.
 */
package shared.platform.base.app.hooks

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Activity 事件的钩子，未设置 listener 时什么也不做。 */
object ActivityEventHooks {
    /**
     * Implementations receive the arguments unchanged, including a null intent or null options.
     */
    interface Listener {
        fun onFinish(activity: Activity)
        fun onBackPressed(activity: Activity)
        fun onStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int, options: Bundle?)
    }

    @JvmField
    var listener: Listener? = null

    fun onFinish(activity: Activity) {
        listener?.onFinish(activity)
    }

    fun onBackPressed(activity: Activity) {
        listener?.onBackPressed(activity)
    }

    fun onStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int, options: Bundle?) {
        listener?.onStartActivityForResult(activity, intent, requestCode, options)
    }
}
