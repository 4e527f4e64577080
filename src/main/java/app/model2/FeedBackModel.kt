/*
 * Builds the suggestion call on the shared Retrofit service, passes it through
 * SchedulerHolder.ioMainTransformer and subscribes a FeedBackObserver, which starts the request.
 * Nothing is returned, so results arrive only through the listener.
 */
package app.model2

import app.feedback.entity.FeedBackRequest
import app.network.ApiResponse
import app.network.RetrofitClient
import app.util.SchedulerHolder
import com.qb.battery.module.base.BaseModel
import com.qb.battery.module.base.BaseNetListener

class FeedBackModel : BaseModel {
    /**
     * Posts the request to postSuggestion; the listener receives the whole ApiResponse.
     */
    fun submitFeedback(request: FeedBackRequest, listener: BaseNetListener<ApiResponse<Any>>) {
        RetrofitClient.getInstance().getApiService().postSuggestion(request)
            .compose(SchedulerHolder.ioMainTransformer())
            .subscribe(FeedBackObserver(listener))
    }
}
