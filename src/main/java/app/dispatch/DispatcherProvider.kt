/*
 * Forwards dispatcher settings through a shared default provider to a replaceable delegate; while
 * delegate is null, setDispatchers calls are ignored.
 */
package app.dispatch

import coroutine.AppDispatchers

interface DispatcherProvider {
    fun setDispatchers(dispatchers: AppDispatchers)

    companion object {
        val DEFAULT: DispatcherProvider = DefaultDispatcherProvider
    }

    object DefaultDispatcherProvider : DispatcherProvider {
        var delegate: DispatcherProvider? = null

        override fun setDispatchers(dispatchers: AppDispatchers) {
            delegate?.setDispatchers(dispatchers)
        }
    }
}
