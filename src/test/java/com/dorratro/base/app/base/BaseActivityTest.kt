/*
 * Runs BaseActivity through a minimal subclass under Robolectric. One test checks that the main
 * container exists after setup, that startActivityForResult keeps the request code and marks the
 * intent with should_start_activity, and that back finishes the screen. The other checks that a
 * DisposableLiveDataObserveClosure on the lifecycle removes the wrapped observer at destroy.
 */
package com.dorratro.base.app.base

import android.content.Intent
import android.os.Bundle
import app.shared.base.lifecycle.DisposableLiveData
import com.dorratro.base.lifecycle.DisposableLiveDataObserveClosure
import com.dorratro.tt.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /** A native screen as the app writes them: a layout and an AppCompat theme. */
    class Screen : BaseActivity() {
        override fun onPreCreate(savedInstanceState: Bundle?) {
            super.onPreCreate(savedInstanceState)
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        }

        override fun getContentLayoutId(): Int = R.layout.activity_base_layout
    }

    @Test
    fun screenOpensStartsThroughTheInterceptorsAndFinishesOnBack() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertNotNull(screen.findViewById(BaseActivity.mainContainerId))

        screen.startActivityForResult(Intent(screen, Screen::class.java), 7)
        // Robolectric records the start rather than launching it; the boolean extra is the sign
        // checked that the intent went through the interceptors.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertTrue(started.intent.getBooleanExtra("should_start_activity", false))

        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun disposableLiveDataLetsItsLastObserverGoAtDestroy() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val data = DisposableLiveData<String>()
        // One observer tied to this activity is added straight into the observer set, so an empty
        // set after destroy shows the closure removed it.
        data.observers().add(DisposableLiveData.ObserverWrapper(controller.get(), DisposableLiveData.DisposableObserver<String> {}))
        controller.get().lifecycle.addObserver(DisposableLiveDataObserveClosure().apply { liveData = data })
        controller.destroy()
        assertTrue(data.observers().isEmpty())
    }
}
