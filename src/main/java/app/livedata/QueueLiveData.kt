/*
 * Buffers every value in a FIFO queue so observers receive each one in order instead of only the
 * latest. Values enter through onChanged, which queues them and then calls setValue. Each
 * observer's wrapper then drains the shared queue into that observer.
 */
package app.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.LinkedList

/**
 * 先把值放进队列，再按顺序逐个分发给观察者的 LiveData。
 */
class QueueLiveData<T> : MutableLiveData<T>(), Observer<T> {
    class PendingEntry<T> {
        lateinit var observer: Observer<T>
        var pending = false
    }

    /**
     * Holds values of type T as Any? so null values can also be queued; one queue serves every
     * observer.
     */
    private val queue = LinkedList<Any?>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val entry = PendingEntry<T>()
        @Suppress("UNCHECKED_CAST")
        entry.observer = observer as Observer<T>
        // The wrapper ignores the value LiveData passes and reads from the queue instead.
        super.observe(owner, Observer<T> { dispatchEntry(entry, owner) })
    }

    override fun onChanged(value: T) {
        addToQueue(value)
    }

    private fun setValueInternal(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        super.setValue(value as T)
    }

    private fun pollPending(): Any? = queue.poll()

    private fun dispatchEntry(entry: PendingEntry<T>, owner: LifecycleOwner): Boolean {
        // If the observer sets a new value inside its own onChanged, the nested call returns here,
        // and the running loop below delivers that new value.
        if (entry.pending) {
            return false
        }
        entry.pending = true
        while (queue.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            entry.observer.onChanged(pollPending() as T)
        }
        entry.pending = false
        return true
    }

    private fun addToQueue(value: Any?) {
        queue.add(value)
        setValueInternal(value)
    }
}
