/*
 * Passes each whole ApiResponse to the listener, not only its data; completion is forwarded as is,
 * and an error reaches the base observer before listener.onError.
 */
package app.model2

import app.ad.entity.AppVersionEntity
import app.network.ApiResponse
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BaseObserver

class AppVersionObserver(private val listener: BaseNetListener<ApiResponse<AppVersionEntity>>) : BaseObserver<ApiResponse<AppVersionEntity>>() {

    override fun onNext(responseBody: ApiResponse<AppVersionEntity>) {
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
