/*
 * Runs the foreground-service plugin inside a Robolectric MainActivity and drives it over its
 * Flutter method channel, as Dart would. Each call idles the main looper and then lets the
 * ServiceHost play out what was started. The test then reads the running service's last foreground
 * notification, or checks that the host no longer holds the service. The host's callback collects
 * its report strings in reports, and the last one is checked after a stop.
 */
package foregroundservice

import android.app.Notification
import android.os.Looper
import app.shell.ServiceHost
import com.dorratro.fs.AppForegroundService
import com.dorratro.ttchat.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundServicePluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val reports = mutableListOf<String>()
    private val host = ServiceHost(activity.application) { reports.add(it) }

    private fun call(method: String, args: Any? = null): Any? {
        // The reply starts as "timeout" because success(null) is the expected answer, so a channel
        // that never replies fails assertNull instead of passing it.
        var reply: Any? = "timeout"
        MethodChannel(activity.flutterEngine.dartExecutor.dartSide, "com.dorratro/foreground_service")
            .invokeMethod(method, args, object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorMessage" }
                override fun notImplemented() { reply = "notImplemented" }
            })
        // Idling the main looper delivers the channel message and runs the work it posts, so the
        // reply is set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        host.play()
        return reply
    }

    /**
     * Reads the notification handed to startForeground by the service the host holds; !! throws if
     * that service is not running.
     */
    private fun notification(): Notification =
        shadowOf(host.service(AppForegroundService::class.java.name)!!).lastForegroundNotification

    @Test
    fun startShowsTheNotificationWithTheActionAndStopEndsTheService() {
        assertNull(call("startForegroundService", mapOf("title" to "Voice room", "content" to "Talking", "action" to "com.dorratro.ttchat.room", "actionArgs" to "42")))
        val shown = notification()
        assertEquals("Voice room", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Talking", shown.extras.getString(Notification.EXTRA_TEXT))
        // Every call in this test expects the notification to be on channel_id_other.
        assertEquals("channel_id_other", shown.channelId)
        val launch = shadowOf(shown.contentIntent).savedIntent
        assertEquals("com.dorratro.ttchat.room", launch.action)
        // The actionArgs value reaches the launch intent as the extra "action_arg".
        assertEquals("42", launch.getStringExtra("action_arg"))
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        // With no arguments the notification is rebuilt with an empty title, and its action falls
        // back to com.dorratro.ttchat.main.
        call("startForegroundService", emptyMap<String, String>())
        assertEquals("", notification().extras.getString(Notification.EXTRA_TITLE))
        assertEquals("com.dorratro.ttchat.main", shadowOf(notification().contentIntent).savedIntent.action)

        assertNull(call("stopForegroundService"))
        assertNull(host.service(AppForegroundService::class.java.name))
        assertEquals("stopped ${AppForegroundService::class.java.name}", reports.last())

        // After the plugin is detached from the activity, a start still answers null but starts no
        // service.
        activity.flutterEngine.plugins.detachFromActivity()
        assertNull(call("startForegroundService", mapOf("title" to "x")))
        assertNull(shadowOf(activity.application).nextStartedService)
    }
}
