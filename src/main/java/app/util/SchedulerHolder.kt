package app.util

import e.a.a.c.i0
import e.a.a.c.n0
import e.a.a.c.o0

@Suppress("UNCHECKED_CAST")
object SchedulerHolder {
    /**
     * One shared instance serves every T through an unchecked cast.
     */
    fun <T> ioMainTransformer(): o0<T, T>? = IoMainTransformer as o0<T, T>

    object IoMainTransformer : o0<Any, Any> {
        override fun a(upstream: i0<Any>): n0<Any> =
            upstream.subscribeOn(e.a.a.n.b.e()).observeOn(e.a.a.a.e.b.d())
    }
}
