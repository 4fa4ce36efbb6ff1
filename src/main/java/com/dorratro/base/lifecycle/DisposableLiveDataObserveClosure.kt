/*
 * Connects an owner's lifecycle to a DisposableLiveData and keeps one observer entry in step with
 * it, the first entry that DisposableLiveData.belongsTo matches to the source. On start that entry
 * becomes active and receives any pendingValue. On stop it becomes inactive. On destroy every
 * entry of that owner is removed, and the closure unregisters itself once no observers remain.
 * liveData must be assigned before the first event arrives.
 */
package com.dorratro.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.shared.base.lifecycle.DisposableLiveData

internal class DisposableLiveDataObserveClosure : LifecycleEventObserver {
    lateinit var liveData: DisposableLiveData<*>
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                liveData.observers().find {
                    DisposableLiveData.belongsTo(
                        liveData,
                        it,
                        source
                    )
                }?.let {
                    it.active = true
                    // A value held while inactive is delivered only once, because clearing
                    // pendingValue afterwards stops a later start from replaying it.
                    liveData.pendingValue?.run {
                        @Suppress("unchecked_cast")
                        (it.observer as DisposableLiveData.DisposableObserver<Any>).onChanged(this)
                        liveData.lastVersion = liveData.pendingValue
                        liveData.pendingValue = null
                    }
                }
            }
            Lifecycle.Event.ON_STOP -> {
                liveData.observers().find {
                    DisposableLiveData.belongsTo(
                        liveData,
                        it,
                        source
                    )
                }?.active = false
            }
            Lifecycle.Event.ON_DESTROY -> {
                liveData.observers().removeAll { DisposableLiveData.belongsTo(liveData, it, source) }
                if (liveData.observers().isEmpty()) {
                    source.lifecycle.removeObserver(this)
                }
            }
            else -> {
            }
        }
    }
}
