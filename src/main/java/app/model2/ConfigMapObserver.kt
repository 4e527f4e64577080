/*
 * Unwraps a string-map ApiResponse for the listener and passes completion and errors through.
 */
package app.model2

import app.network.ApiResponse
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BaseObserver

class ConfigMapObserver(private val listener: BaseNetListener<Map<String, String>>) : BaseObserver<ApiResponse<Map<String, String>>>() {
	override fun onNext(responseBody: ApiResponse<Map<String, String>>) {
		// Null data means no onSuccess call at all; onComplete still arrives.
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
