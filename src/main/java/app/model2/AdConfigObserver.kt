/*
 * Adapts an Rx observer of ad-config responses to a BaseNetListener. onNext unwraps the
 * ApiResponse and passes on only its data, onComplete is relayed as is, and onError reaches the
 * listener with no cause attached.
 */
package app.model2

import app.ad.entity.AdConfigEntity
import app.network.ApiResponse
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BaseObserver

class AdConfigObserver(private val listener: BaseNetListener<AdConfigEntity>) : BaseObserver<ApiResponse<AdConfigEntity>>() {

	override fun onNext(responseBody: ApiResponse<AdConfigEntity>) {
		// Null data is dropped, so the listener gets no onSuccess for that response.
		responseBody.data?.let {
			listener.onSuccess(it)
		}
	}

	override fun onComplete() {
		listener.onComplete()
	}

	override fun onError(e: Throwable) {
		// Base handling runs first, then listener.onError is called without the throwable.
		super.onError(e)
		listener.onError()
	}
}
