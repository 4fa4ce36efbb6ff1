/*
 * Runs an EGL render loop on its own thread against a SurfaceTexture. After EGL setup, each pass
 * drains queued tasks, calls the renderer's onDrawFrame, draws the window surface and sleeps
 * toward a 16 ms frame. Other threads reach it by enqueuing runnables into RunOnDrawQueue, setting
 * the volatile paused and renderMode flags, and notifying lock to wake a waiting loop. Release and
 * surface-size changes are queued, so they run between frames on this thread.
 */
package app.render.gl

import android.graphics.SurfaceTexture
import android.util.Log
import app.render.egl.EglCore
import app.render.egl.EglWindowSurface
import com.dorratro.tt.cocoslib.support.anim.gl.texture.ShareGLThreadTextureView
import kotlin.math.max
import org.cocos2dx.lib.Cocos2dxHelper

class RenderThread(
    private var surfaceTexture: SurfaceTexture?,
    private var renderer: Renderer?
) : Thread() {
    private var running = true
    @Volatile private var renderMode: Int = ShareGLThreadTextureView.RENDERMODE_CONTINUOUSLY
    private var lastFrameTimeMs: Long = 0
    @Volatile private var paused = false
    private var eglCore: EglCore? = null
    private var eglSurface: EglWindowSurface? = null
    private val runOnDrawQueue = RunOnDrawQueue()
    private val lock = Object()

    fun runOnRenderThread(runnable: Runnable, once: Boolean) {
        runOnDrawQueue.enqueue(runnable, once)
    }

    fun releaseWithVersion(version: Int, stop: Boolean) {
        // Queued as oneShot so clearRunOnDraw keeps it. A version below
        // Cocos2dxHelper.sActivityVersion does nothing: version 3 with sActivityVersion 4 returns
        // early.
        runOnRenderThread({
            Log.i(
                "GLESTVThreadV2",
                "release + activityVersion:$version ,sActivityVersio:${Cocos2dxHelper.sActivityVersion}"
            )
            if (version < Cocos2dxHelper.sActivityVersion) {
                return@runOnRenderThread
            }
            Log.i("GLESTVThreadV2", "onDestroy")
            releaseLock()
            renderer?.onDestroy()
            releaseRenderState()
            // renderer is already null here, so pauseRendering only sets paused, and the loop then
            // waits for signalResume.
            if (stop) {
                pauseRendering()
            }
        }, true)
    }

    fun clearRunOnDraw() {
        runOnDrawQueue.removeFinished()
    }

    private fun releaseRenderState() {
        eglSurface?.release()
        eglCore?.release()
        eglSurface = null
        eglCore = null
        surfaceTexture = null
        renderer = null
    }

    private fun initEgl(): Boolean {
        return try {
            // The EGL core is reused across surface changes, and only the window surface is
            // recreated.
            if (eglCore == null) {
                eglCore = EglCore(null, 2)
            }
            eglSurface = EglWindowSurface(eglCore!!, surfaceTexture).apply { create() }
            true
        } catch (t: Exception) {
            Log.e("GLESTVThreadV2", "init error ${t.localizedMessage}")
            false
        }
    }

    fun pauseRendering() {
        renderer?.onPause()
        paused = true
        Log.i("GLESTVThreadV2", "onPause")
    }

    fun resumeRendering() {
        renderer?.onResume()
        paused = false
        signalResume()
    }

    fun onSurfaceChanged(width: Int, height: Int) {
        // Queued without oneShot, so clearRunOnDraw discards it if it has not run yet.
        runOnDrawQueue.enqueue(Runnable {
            renderer?.onSurfaceChanged( width, height)
        })
    }

    private fun waitForSignal() {
        synchronized(lock) {
            try {
                // Blocks until releaseLock calls notifyAll; an interrupt is printed and the loop
                // carries on.
                if (paused || renderMode == ShareGLThreadTextureView.RENDERMODE_WHEN_DIRTY) lock.wait()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    private fun releaseLock() {
        synchronized(lock) { lock.notifyAll() }
        Log.i("GLESTVThreadV2", "releaseLock")
    }

    fun releaseWindowSurface() {
        eglSurface?.release()
        eglSurface =  null
    }

    fun signalResume() {
        releaseLock()
    }

    fun setRenderMode(renderMode: Int) {
        this.renderMode = renderMode
    }

    fun setSurface(surfaceTexture: SurfaceTexture, renderer: Renderer) {
        releaseWindowSurface()
        this.eglSurface = null
        this.surfaceTexture = surfaceTexture
        this.renderer = renderer
        // If initEgl fails, eglSurface stays null and the loop's eglSurface?.draw() does nothing.
        initEgl()
    }

    override fun run() {
        Log.i("GLESTVThreadV2", "start run.")
        // Without a usable surface the thread releases its state and ends without rendering.
        if (!initEgl()) {
            releaseRenderState()
            Log.e("GLESTVThreadV2", "init error return")
            return
        }
        while (running) {
            // Queued tasks run before drawing, so surface changes and releases apply to this
            // frame.
            runOnDrawQueue.drain()
            renderer?.onDrawFrame()
            eglSurface?.draw()
            // Both paused and RENDERMODE_WHEN_DIRTY block here until signalResume or releaseLock
            // notifies lock.
            if (paused) {
                waitForSignal()
            } else if (renderMode == ShareGLThreadTextureView.RENDERMODE_WHEN_DIRTY) {
                waitForSignal()
            }
            val frameTime = 16L
            try {
                // Sleeps for what remains of 16 ms since lastFrameTimeMs, clamped at zero.
                sleep(
                    max(0L, frameTime - (System.currentTimeMillis() - lastFrameTimeMs))
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.i("GLESTVThreadV2", "end run.")
    }
}
