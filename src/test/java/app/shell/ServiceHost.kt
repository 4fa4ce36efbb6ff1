package app.shell

import android.app.Application
import android.app.Notification
import android.app.Service
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Android's part for started services, which Robolectric only records: creates each requested service once, gives it
 * each start command, reports its foreground notification, and destroys it when it stops itself.
 */
class ServiceHost(private val app: Application, private val report: (String) -> Unit) {
    private val running = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0

    fun service(name: String): Service? = running[name]?.get()

    @Suppress("UNCHECKED_CAST")
    fun play() {
        while (true) {
            // Drains every recorded start, including ones made while handling earlier starts, and
            // returns once the queue is empty.
            val intent = shadowOf(app).nextStartedService ?: return
            val name = intent.component!!.className
            // One instance per class name. Later starts reuse it, as Android does.
            val controller = running.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
            // Start ids count up from 1 across all services, and the flags are always 0.
            controller.withIntent(intent).startCommand(0, ++startId)
            val shadow = shadowOf(controller.get())
            // Reported after every start command, so an unchanged notification can be printed more
            // than once.
            shadow.lastForegroundNotification?.extras?.let {
                report("foreground $name ${it.getCharSequence(Notification.EXTRA_TITLE)} / ${it.getCharSequence(Notification.EXTRA_TEXT)}")
            }
            // Destroyed and forgotten, so the next start creates a fresh instance.
            if (shadow.isStoppedBySelf) {
                controller.destroy()
                running.remove(name)
                report("stopped $name")
            }
        }
    }
}
