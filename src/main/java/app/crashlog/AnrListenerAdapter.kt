package app.crashlog

class AnrListenerAdapter : f.e0.a.e.c_2 {
    private val callback: (f.e0.a.f.a?) -> Unit

    constructor(callback: (f.e0.a.f.a?) -> Unit) {
        this.callback = callback
    }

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
