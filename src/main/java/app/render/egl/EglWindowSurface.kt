/*
 * Wraps one EGL window surface over a SurfaceTexture, using an EglCore's display, config and
 * context. create builds the surface and makes it current, draw swaps its buffers, and release
 * destroys it. Before create and after release, draw does nothing because the surface is
 * EGL_NO_SURFACE.
 */
package app.render.egl

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLSurface

/** A window surface on a SurfaceTexture, made current on create and swapped on each draw. */
class EglWindowSurface(private val eglCore: EglCore, private val surfaceTexture: SurfaceTexture?) {
    private var surface: EGLSurface? = EGL14.EGL_NO_SURFACE

    fun create() {
        surface = EGL14.eglCreateWindowSurface(eglCore.display, eglCore.config, surfaceTexture, intArrayOf(EGL14.EGL_NONE), 0)
        check(surface != EGL14.EGL_NO_SURFACE) { "eglCreateWindowSurface failed" }
        check(EGL14.eglMakeCurrent(eglCore.display, surface, surface, eglCore.context)) { "eglMakeCurrent failed" }
    }

    fun draw() {
        if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglSwapBuffers(eglCore.display, surface)
    }

    fun release() {
        if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(eglCore.display, surface)
        // Resetting the surface lets a second release skip eglDestroySurface.
        surface = EGL14.EGL_NO_SURFACE
    }
}
