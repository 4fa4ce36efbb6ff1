package com.dorratro.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.shared.base.lifecycle.DisposableLiveData

internal class DisposableLiveDataObserveClosure : LifecycleEventObserver {
    lateinit var owner: DisposableLiveData<*>
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                owner.observers().find {
                    DisposableLiveData.shouldNotify(
                        owner,
                        it,
                        source
                    )
                }?.let {
                    it.active = true
                    owner.pendingValue?.run {
                        @Suppress("unchecked_cast")
                        (it.observer as DisposableLiveData.DisposableObserver<Any>).onChanged(this)
                        owner.lastVersion = owner.pendingValue
                        owner.pendingValue = null
                    }
                }
            }
            Lifecycle.Event.ON_STOP -> {
                owner.observers().find {
                    DisposableLiveData.shouldNotify(
                        owner,
                        it,
                        source
                    )
                }?.active = false
            }
            Lifecycle.Event.ON_DESTROY -> {
                owner.observers().removeAll { DisposableLiveData.shouldNotify(owner, it, source) }
                if (owner.observers().isEmpty()) {
                    source.lifecycle.removeObserver(this)
                }
            }
            else -> {
            }
        }
    }
}
