/*
 * Hands each ApiResponse's string-map data to the listener, and forwards completion and errors
 * after base handling.
 */
package app.model2

import app.network.ApiResponse
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BaseObserver

class ConfigObserver(private val listener: BaseNetListener<Map<String, String>>) : BaseObserver<ApiResponse<Map<String, String>>>() {

    override fun onNext(responseBody: ApiResponse<Map<String, String>>) {
        // Skips onSuccess when data is null, so the listener may see only onComplete.
        responseBody.data?.let {
            listener.onSuccess(it)
        }
    }

    override fun onComplete() {
        listener.onComplete()
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        listener.onError()
    }
}
