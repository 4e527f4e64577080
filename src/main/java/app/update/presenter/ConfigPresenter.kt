/*
 * Fetches a string-to-string configuration map through ConfigModel and hands it to the attached
 * ConfigView, showing a loading state while the request runs.
 */
package app.update.presenter

import app.model2.ConfigModel
import app.update.view.ConfigView
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BasePresenter

class ConfigPresenter : BasePresenter<ConfigView>() {
    private val configRepository = ConfigModel()

    fun loadConfig() {
        // With no view attached, the request is skipped entirely.
        if (view == null) {
            return
        }
        view?.showLoading()
        // Callbacks use safe calls on view, so a view detached before the response arrives
        // receives nothing.
        configRepository.fetchConfig(object : BaseNetListener<Map<String, String>> {
            override fun onSuccess(data: Map<String, String>) {
                view?.showConfig(data)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onFailure(msg: String?) {
                view?.showError()
            }

            override fun onError() {
                view?.hideLoading()
            }
        })
    }
}
