/*
 * Declares an abstract context element under one shared key, so a context holds at most one
 * instance and adding another replaces it.
 */
package coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class NamedContextElement(
    val defaultContent: String = "",
    val retain: Boolean = false,
) :
    AbstractCoroutineContextElement(NamedContextElement) {
    var active: Boolean = true

    companion object Key : CoroutineContext.Key<NamedContextElement>
}
