package app.coroutine

import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import o.a.c1
import o.a.g_2
import o.a.m0
import o.a.m1
import o.a.n0
import o.a.o0
import o.a.o1
import o.a.w1

object CoroutineLauncher {

    private var scope = n0.a(c1.c())
    val dispatcher: m1 by lazy {
        val service = Executors.newSingleThreadExecutor()
        o1.b(service)
    }

    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: o0 = o0.DEFAULT,
        block: suspend m0.() -> Unit
    ): w1 {
        return g_2.c(scope, context, start, block)
    }

}
