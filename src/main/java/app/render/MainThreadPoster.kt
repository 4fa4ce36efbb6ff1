/*
 * Posts runnables at zero delay through the stored RenderHandler, dropping them when no handler is
 * set.
 */
package app.render

object MainThreadPoster {
    private var handler: RenderHandler? = null

    fun post(runnable: Runnable) {
        handler?.postDelayed(runnable, 0L)
    }

    fun setHandler(handler: RenderHandler?) {
        this.handler = handler
    }
}
