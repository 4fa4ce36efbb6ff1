package app.render.gl

/** What the render thread drives: surface events, frames and the pause/resume/destroy of its owner. */
interface Renderer {
    fun onSurfaceCreated()
    fun onSurfaceChanged(width: Int, height: Int)
    fun onDrawFrame()
    fun onPause()
    fun onResume()
    fun onDestroy()
}
