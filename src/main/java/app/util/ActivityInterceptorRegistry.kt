package app.util

import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityOptionsCompat

object ActivityInterceptorRegistry {
    private val interceptors: MutableList<ActivityIntentHandler> = mutableListOf()

    /**
     * This exposes the live backing list, not a copy.
     */
    fun getInterceptors(): List<ActivityIntentHandler> = interceptors

    // Each handler receives the result of the previous one; the last result is returned.
    fun dispatchIntent(context: Activity, intent: Intent, action: String?): ActivityOptionsCompat? {
        // With nothing registered, this returns null; the first handler always receives null.
        return getInterceptors().fold(null as ActivityOptionsCompat?) { acc, interceptor ->
            interceptor.interceptIntent(context, action, intent, acc)
        }
    }
}
