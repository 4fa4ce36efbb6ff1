/*
 * Passes data from c, possibly null, to the callback; calls to a and b do nothing.
 */
package app.crashlog

class AnrListenerAdapter(private val callback: (f.e0.a.f.a?) -> Unit) : f.e0.a.e.c_2 {

    override fun a(plugin: f.e0.a.e.b_2?) {
        // nothing.
    }

    override fun b(plugin: f.e0.a.e.b_2?) {
        // nothing.
    }

    override fun c(anrData: f.e0.a.f.a?) {
        callback.invoke(anrData)
    }

}
