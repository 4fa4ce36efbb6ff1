/*
 * Keeps an observer list whose wrappers pair an observer with its lifecycle owner and an active
 * flag, plus two untyped public slots. belongsTo matches by owner identity alone.
 */
package app.shared.base.lifecycle

import androidx.lifecycle.LifecycleOwner

/** 只分发一次的数据：pendingValue 交给观察者后即清空。 */
class DisposableLiveData<T> {
    fun interface DisposableObserver<T> {
        fun onChanged(value: T)
    }

    class ObserverWrapper(val lifecycleOwner: LifecycleOwner, val observer: DisposableObserver<*>) {
        var active: Boolean = false
    }

    private val observers = mutableListOf<ObserverWrapper>()
    var pendingValue: Any? = null
    var lastVersion: Any? = null

    /**
     * Returns the list itself, not a copy.
     */
    fun observers(): MutableList<ObserverWrapper> = observers

    companion object {
        /** 观察者是否属于该生命周期。 */
        @JvmStatic
        fun belongsTo(liveData: DisposableLiveData<*>, wrapper: ObserverWrapper, owner: LifecycleOwner): Boolean =
            wrapper.lifecycleOwner === owner
    }
}
