/*
 * Supplies one transformer that subscribes on the IO scheduler and delivers results on the Android
 * main thread.
 */
package app.util

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.schedulers.Schedulers

@Suppress("UNCHECKED_CAST")
object SchedulerHolder {
    /**
     * One shared instance is cast to any element type, since it only switches threads and passes
     * items through.
     */
    fun <T> ioMainTransformer(): ObservableTransformer<T, T> = IoMainTransformer as ObservableTransformer<T, T>

    object IoMainTransformer : ObservableTransformer<Any, Any> {
        override fun apply(upstream: Observable<Any>): ObservableSource<Any> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
