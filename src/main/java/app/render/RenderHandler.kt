package app.render

import android.os.Handler
import android.os.Looper

/** Runs what the engine posts to the main thread. */
class RenderHandler : Handler(Looper.getMainLooper())
