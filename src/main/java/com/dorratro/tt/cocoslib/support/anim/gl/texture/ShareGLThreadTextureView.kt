/*
 * A TextureView whose OpenGL rendering runs on one RenderThread that every instance shares through
 * the companion. The first view whose surface appears with a renderer set creates and starts that
 * thread. Later views hand their surface and renderer to it on the render thread. Surface-created
 * and size callbacks are then queued on it, and pause, resume and release calls from any view act
 * on that shared thread.
 */
package com.dorratro.tt.cocoslib.support.anim.gl.texture

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import app.render.gl.RenderThread
import app.render.gl.Renderer

open class ShareGLThreadTextureView : TextureView, TextureView.SurfaceTextureListener {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    // 渲染器
    private var mRenderer: Renderer? = null

    // 启动后是否立即进入渲染
    private var mRendererMode = RENDERMODE_CONTINUOUSLY

    /**
     * The view listens to its own surface events; replacing surfaceTextureListener would cut it
     * off from the shared thread.
     */
    private fun init() {
        this.surfaceTextureListener = this
    }

    /**
     * Acts on the shared thread, so it reaches every view; shareGLThread is not reset here.
     */
    open fun onDestroy(simpleId: Int, releaseSingleInstance: Boolean) {
        shareGLThread?.releaseWithVersion(simpleId, releaseSingleInstance)
    }

    open fun onPause() {
        shareGLThread?.pauseRendering()
    }

    open fun onResume() {
        shareGLThread?.resumeRendering()
    }

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        Log.i(TAG, "onSurfaceTextureAvailable")
        // setRenderer must run before the surface appears; otherwise this only logs and no
        // rendering starts for this surface.
        if (mRenderer == null) {
            Log.i(TAG, "onSurfaceTextureAvailable mRender is null")
        }
        // The local copy is a non-null value that the Runnables below can capture.
        val mRenderer = this.mRenderer
        if (mRenderer != null) {
            if (shareGLThread == null) {
                shareGLThread =
                    RenderThread(st, mRenderer).apply {
                        // The render mode is applied only when the thread is created here;
                        // setRenderMode after that only changes what requestRender checks.
                        setRenderMode(mRendererMode)
                        start()
                    }
            } else {
                runOnShareThread(object : Runnable {
                    override fun run() {
                        shareGLThread?.setSurface(st, mRenderer)
                    }
                }, false)
            }
            // Queued without waiting, so this returns before the renderer has seen the new surface
            // and size.
            runOnShareThread(object : Runnable {
                override fun run() {
                    mRenderer.onSurfaceCreated()
                    mRenderer.onSurfaceChanged(width, height)
                }
            }, false)
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // 是否自动释放资源
        Log.i(TAG, "onSurfaceTextureDestroyed")
        // The texture is released here, and returning true tells TextureView that no further
        // rendering should use it.
        surface.release()
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        shareGLThread?.onSurfaceChanged(width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    open fun releaseSurface() {
        shareGLThread?.releaseWindowSurface()
    }

    /**
     *  请求渲染下一帧，仅在渲染模式为RENDERMODE_WHEN_DIRTY时有效
     *  @see setRenderMode(int)
     */
    fun requestRender() {
        // In continuous mode frames already flow, so the request is dropped.
        if (mRendererMode != RENDERMODE_WHEN_DIRTY) {
            return
        }
        shareGLThread?.signalResume()
    }

    /**
     * 设置渲染模式
     * @param renderMode 渲染模式可选值 RENDERMODE_CONTINUOUSLY or RENDERMODE_WHEN_DIRTY
     */
    fun setRenderMode(renderMode: Int) {
        mRendererMode = renderMode
    }

    /**
     * 设置渲染器
     * @param renderer 渲染器
     */
    fun setRenderer(renderer: Renderer) {
        mRenderer = renderer
    }
    companion object {
        const val RENDERMODE_WHEN_DIRTY = 0
        const val RENDERMODE_CONTINUOUSLY = 1
        private const val TAG = "BaseGLTextureView"
        private var shareGLThread: RenderThread? = null

        /**
         * Only logs while no view has created the thread; needWait is passed on unchanged.
         */
        fun runOnShareThread(r: Runnable, needWait: Boolean = false) {
            if (shareGLThread == null) {
                Log.i(TAG, "shareGLThread is null")
            } else {
                shareGLThread?.runOnRenderThread(r, needWait)
            }
        }

        /**
         * Only calls clearRunOnDraw; the shareGLThread reference stays set.
         */
        fun stopShareThread() {
            if (shareGLThread == null) {
                Log.i(TAG, "shareGLThread is null")
            } else {
                shareGLThread?.run {
                    clearRunOnDraw()
                }
            }
        }

        fun getShareGLThread(): RenderThread? {
            return shareGLThread
        }
    }
}
