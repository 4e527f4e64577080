/*
 * Drives the splash screen's three requests through one MiscModel, and each is wired the same way.
 * A request is skipped when no view is attached; otherwise loading is shown before the call and
 * hidden on completion or error, and the result goes to its own SplashView callback. The requests
 * are independent: nothing here orders them, and each one that finishes calls hideLoading even
 * while others are still in flight.
 */
package app.update.presenter

import androidx.collection.ArrayMap
import app.ad.entity.AdConfigEntity
import app.ad.entity.UserSession
import app.model2.MiscModel
import app.update.view.SplashView
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BasePresenter

class SplashPresenter : BasePresenter<SplashView>() {
    /**
     * A single repository instance serves all three requests for the life of the presenter.
     */
    private val splashRepository = MiscModel()

    /**
     * Skipped when no view is attached. The params map is passed to fetchAdConfig unchanged.
     */
    fun loadAdConfig(params: ArrayMap<String, Any>) {
        // Returning early also skips showLoading, so a skipped call leaves no loading state
        // behind.
        if (view == null) {
            return
        }
        view?.showLoading()
        // The data arrives already unwrapped from its ApiResponse, unlike the data of the feedback
        // screen's requests.
        splashRepository.fetchAdConfig(params, object : BaseNetListener<AdConfigEntity> {
            override fun onSuccess(data: AdConfigEntity) {
                view?.showAdConfig(data)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            // The failure message is not forwarded to the view for this request.
            override fun onFailure(msg: String?) {
            }

            override fun onError() {
                view?.hideLoading()
            }
        })
    }

    /**
     * This is the only request here whose failure reaches the view, through showSettingsError.
     */
    fun loadSettings() {
        if (view == null) {
            return
        }
        view?.showLoading()
        splashRepository.fetchConfigMap(object : BaseNetListener<Map<String, String>> {
            override fun onSuccess(data: Map<String, String>) {
                view?.showSettings(data)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onFailure(msg: String?) {
                view?.showSettingsError(msg)
            }

            override fun onError() {
                view?.hideLoading()
            }
        })
    }

    /**
     * Takes no arguments, so nothing from the view goes into the login request.
     */
    fun login() {
        if (view == null) {
            return
        }
        view?.showLoading()
        // The login result goes to showUserSession.
        splashRepository.login(object : BaseNetListener<UserSession> {
            override fun onSuccess(data: UserSession) {
                view?.showUserSession(data)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            // As in loadAdConfig, the failure message is not shown here.
            override fun onFailure(msg: String?) {
            }

            override fun onError() {
                view?.hideLoading()
            }
        })
    }
}
