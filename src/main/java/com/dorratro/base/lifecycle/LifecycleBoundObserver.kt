/*
 * Tracks whether an owner's lifecycle is at or above activeState and reports each change through
 * callback as (active, removed). Every event re-reads the current state; at DESTROYED the observer
 * unregisters itself and reports (false, true) instead.
 */
package com.dorratro.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

 class LifecycleBoundObserver @JvmOverloads constructor(
    val activeState: Lifecycle.State = Lifecycle.State.STARTED
) : LifecycleEventObserver {
    /**
     * The renamed JVM setter avoids clashing with setActive, and assigning active directly skips
     * the callback.
     */
    @set:JvmName("assignActive") var active: Boolean = false
    var callback :((active: Boolean, removed :Boolean)->Unit)? = null
    var isRemoved = false
    fun setActive(newActive:Boolean) {
        // Equal values are ignored: with the default activeState, STARTED followed by RESUMED
        // produces one (true, false) call.
        if (newActive != active) {
            active = newActive
            if (newActive) {
                dispatchActive() // active
            } else {
                dispatchInactive(false) // inactive
            }
        }
    }

     fun isAtLeast(state: Lifecycle.State) = state.isAtLeast(activeState)


     private fun dispatchActive() {
        callback?.invoke(true, false)
    }

    /**
     * 调用非激活回调方法
     * removed为true时，为移除观察者时调用。
     */
    fun dispatchInactive(removed :Boolean = false) {
        callback?.invoke(false, removed)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when {
            // 源Lifecycle已销毁，移除此观察者.
            source.lifecycle.currentState == Lifecycle.State.DESTROYED -> removeObserver(source)
            // 否则，更新激活状态
            else -> setActive(isAtLeast(source.lifecycle.currentState))
        }
    }

    /**
     * 1，移除观察者 2，回调 3，[isRemoved]=false
     */
     private fun removeObserver(owner : LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        dispatchInactive(true)
        isRemoved = false
    }
}
