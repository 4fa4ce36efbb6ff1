package game.bridge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** The mini game's coroutines: on the main thread unless another context is given. */
object GameScope {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Where the game channel's calls are handled. */
    val context: CoroutineContext = Dispatchers.Default

    fun workContext(): CoroutineContext = Dispatchers.IO

    fun launch(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)
}
