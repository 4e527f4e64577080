/*
 * Asks AppVersionModel for the latest app version for this install and forwards the payload or
 * failure message to the attached VersionView, wrapped in loading calls.
 */
package app.update.presenter

import app.ad.entity.AppVersionEntity
import app.model2.AppVersionModel
import app.network.ApiResponse
import app.update.view.VersionView
import app.util.DeviceUtils
import com.qb.battery.App
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BasePresenter

class VersionPresenter : BasePresenter<VersionView>() {
    private val versionRepository = AppVersionModel()

    fun checkVersion() {
        // Nothing is requested unless a view is attached.
        if (view == null) {
            return
        }
        view?.showLoading()
        // Sends a fixed platform tag and the installed version name; the non-null assertion throws
        // if no version name is returned.
        versionRepository.fetchAppVersion(
            "ANDROID",
            DeviceUtils.getVersionName(App.instance)!!,
            object : BaseNetListener<ApiResponse<AppVersionEntity>> {
                override fun onSuccess(data: ApiResponse<AppVersionEntity>) {
                    // Only the inner payload is passed on, and it may be null.
                    view?.showVersion(data.data)
                }

                override fun onComplete() {
                    view?.hideLoading()
                }

                override fun onFailure(msg: String?) {
                    view?.showVersionError(msg)
                }

                override fun onError() {
                    view?.hideLoading()
                }
            })
    }
}
