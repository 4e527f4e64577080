/*
 * Adapts the login Rx stream to a BaseNetListener of UserSession the same way AdConfigObserver
 * does for ad config. Data is unwrapped for onSuccess, completion is relayed, and errors reach
 * onError without their cause.
 */
package app.model2

import app.ad.entity.UserSession
import app.network.ApiResponse
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BaseObserver

class LoginObserver(private val listener: BaseNetListener<UserSession>) : BaseObserver<ApiResponse<UserSession>>() {
	override fun onNext(responseBody: ApiResponse<UserSession>) {
		// Only non-null session data reaches onSuccess, and other responses are dropped.
		responseBody.data?.let { listener.onSuccess(it) }
	}
	override fun onComplete() {
		listener.onComplete()
	}
	override fun onError(e: Throwable) {
		// Base handling runs before the listener hears of the error.
		super.onError(e)
		listener.onError()
	}
}
