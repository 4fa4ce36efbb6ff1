/*
 * Launches on a dispatcher through a throwaway scope with its own new Job, so the coroutine is
 * tied to no lifecycle and only the returned Job can cancel it. A dispatcher passed in context
 * overrides this one.
 */
package coroutine

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineDispatcher.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job = CoroutineScope(this).launch(context, start, block)
