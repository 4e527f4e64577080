/*
 * Relays a feedback stream to a BaseNetListener without unwrapping it, unlike AdConfigObserver and
 * LoginObserver, so the listener can read the response's own fields.
 */
package app.model2

import app.network.ApiResponse
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BaseObserver

class FeedBackObserver(private val listener: BaseNetListener<ApiResponse<Any>>) : BaseObserver<ApiResponse<Any>>() {

    override fun onNext(responseBody: ApiResponse<Any>) {
        listener.onSuccess(responseBody)
    }

    override fun onComplete() {
        listener.onComplete()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        listener.onError()
    }
}
