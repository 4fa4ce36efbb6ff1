/*
 * Defines the host that supplies view models with a session and a factory. It inherits
 * DispatcherProvider and exposes one process-wide instance through the companion.
 */
package app.viewmodel

import app.dispatch.DispatcherProvider
import app.session.Session
import androidx.lifecycle.ViewModelProvider

interface ViewModelOwner : DispatcherProvider {
    fun getSession(): Session?

    /** 创建ViewModel的时候应该使用的工厂。 */
    fun getViewModelFactory(): ViewModelProvider.Factory

    companion object {
        lateinit var instance: ViewModelOwner

        /** 尚未设置 instance 时返回 null。 */
        fun currentSession(): Session? =
            if (::instance.isInitialized) instance.getSession() else null

        /**
         * Unlike currentSession, this throws if instance has not been assigned yet.
         */
        fun viewModelFactory(): ViewModelProvider.Factory = instance.getViewModelFactory()
    }
}
