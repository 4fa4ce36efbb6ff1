/*
 * Holds a Waiter in a Java-visible field and prints it inside a WaiterEB label.
 */
package app.waiter

import kotlin.jvm.JvmField
import app.core.Waiter

class WaiterWrapper(
    @JvmField
    val waiter: Waiter
){

    override fun toString(): String {
        return "WaiterEB($waiter)"
    }
}
