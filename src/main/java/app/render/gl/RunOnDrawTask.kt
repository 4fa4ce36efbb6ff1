/*
 * Pairs a runnable with its oneShot flag, which survives removeFinished.
 */
package app.render.gl

class RunOnDrawTask(
    val runnable: Runnable,
    val oneShot: Boolean
)
