package app.livedata

import androidx.lifecycle.LifecycleOwner as m_2
import androidx.lifecycle.MutableLiveData as s_2
import androidx.lifecycle.Observer as t_2
import java.util.LinkedList

/**
 * 先把值放进队列，再按顺序逐个分发给观察者的 LiveData。
 */
class QueueLiveData<T> : s_2<T>(), t_2<T> {
    class PendingEntry<T> {
        lateinit var observer: t_2<T>
        var pending = false
    }

    private val queue = LinkedList<Any?>()

    override fun observe(owner: m_2, observer: t_2<in T>) {
        val entry = PendingEntry<T>()
        @Suppress("UNCHECKED_CAST")
        entry.observer = observer as t_2<T>
        super.observe(owner, t_2<T> { dispatchEntry(entry, owner) })
    }

    override fun onChanged(value: T) {
        addToQueue(value)
    }

    private fun setValueInternal(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        super.setValue(value as T)
    }

    private fun pollPending(): Any? = queue.poll()

    private fun dispatchEntry(entry: PendingEntry<T>, owner: m_2): Boolean {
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

    companion object
}
