/*
 * Runs the feedback screen's two requests, a suggestion submit and an app version lookup, and
 * routes each listener callback to the attached FeedBackView. Both methods return at once when
 * there is no view. Otherwise they show loading before the call, hide it on completion or error,
 * and send any failure message to showMessage. Callbacks use view?. because the view can be null
 * by the time the response comes back.
 */
package app.update.presenter

import app.ad.entity.AppVersionEntity
import app.feedback.entity.FeedBackRequest
import app.model2.AppVersionModel
import app.model2.FeedBackModel
import app.network.ApiResponse
import app.update.view.FeedBackView
import app.util.DeviceUtils
import com.qb.battery.App
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BasePresenter

class FeedBackPresenter : BasePresenter<FeedBackView>() {
    private val feedBackRepository = FeedBackModel()
    private val versionRepository = AppVersionModel()

    fun submitFeedback(request: FeedBackRequest) {
        if (view == null) {
            return
        }
        view?.showLoading()
        feedBackRepository.submitFeedback(request, object : BaseNetListener<ApiResponse<Any>> {
            override fun onSuccess(data: ApiResponse<Any>) {
                view?.showSubmitSuccess()
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onFailure(msg: String?) {
                view?.showMessage(msg)
            }

            override fun onError() {
                view?.hideLoading()
            }
        })
    }

    /**
     * The same request as VersionPresenter.checkVersion.
     */
    fun requestAppVersion() {
        if (view == null) {
            return
        }
        view?.showLoading()
        // The platform goes as the fixed string ANDROID, along with the installed version name
        // read through App.instance.
        versionRepository.fetchAppVersion(
            "ANDROID",
            DeviceUtils.getVersionName(App.instance)!!,
            object : BaseNetListener<ApiResponse<AppVersionEntity>> {
                override fun onSuccess(data: ApiResponse<AppVersionEntity>) {
                    // The inner data may be null, and showAppVersion takes a nullable entity.
                    view?.showAppVersion(data.data)
                }

                override fun onComplete() {
                    view?.hideLoading()
                }

                override fun onFailure(msg: String?) {
                    view?.showMessage(msg)
                }

                override fun onError() {
                    view?.hideLoading()
                }
            })
    }
}
