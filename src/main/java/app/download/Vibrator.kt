/*
 * Vibrates once for the given number of milliseconds at the default amplitude, through the system
 * vibrator service.
 */
package app.download

import android.content.Context
import android.os.VibrationEffect

object Vibrator {
    fun vibrate(context: Context, milliseconds: Int) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
