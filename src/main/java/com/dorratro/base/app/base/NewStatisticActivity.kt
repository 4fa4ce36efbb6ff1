/*
 * Base AppCompatActivity that holds statistics fields and, on API 21–22 only, clears the
 * night-mode bits from override configurations.
 */
package com.dorratro.base.app.base

import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatActivity

open class NewStatisticActivity : AppCompatActivity() {

    val delayMillis: Long = 150L

    /**
     * JvmName keeps this getter from clashing on the JVM with BaseActivity.getPageName().
     */
    @get:JvmName("getStatisticPageName") var pageName: String = ""

    private val simpleName = javaClass.simpleName
    override fun onResume() {
        super.onResume()

    }
    override fun onPause() {
        super.onPause()

    }
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // Clearing UI_MODE_NIGHT_MASK leaves the night field as UI_MODE_NIGHT_UNDEFINED on these
        // two API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            overrideConfiguration.uiMode =
                overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
