package app.update.presenter

import androidx.collection.ArrayMap
import app.ad.entity.AdConfigEntity
import app.ad.entity.UserSession
import app.model2.MiscModel
import app.update.view.ReportView
import com.qb.battery.module.base.BaseNetListener
import com.qb.battery.module.base.BasePresenter

class ReportPresenter : BasePresenter<ReportView>() {
    private val reportRepository = MiscModel()

    /**
     * Skipped when no view is attached. The params map is passed to submitParams unchanged.
     */
    fun submitReport(params: ArrayMap<String, Any>) {
        if (view == null) {
            return
        }
        view?.showLoading()
        reportRepository.submitParams(params, object : BaseNetListener<AdConfigEntity> {
            override fun onSuccess(data: AdConfigEntity) {
                view?.showReport(data)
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
        reportRepository.fetchConfigMap(object : BaseNetListener<Map<String, String>> {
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

    fun loadReportInfo() {
        if (view == null) {
            return
        }
        view?.showLoading()
        // Upgrade info arrives as a UserSession and goes to showReportInfo.
        reportRepository.fetchUpgradeInfo(object : BaseNetListener<UserSession> {
            override fun onSuccess(data: UserSession) {
                view?.showReportInfo(data)
            }

            override fun onComplete() {
                view?.hideLoading()
            }

            // As in submitReport, the failure message is not shown here.
            override fun onFailure(msg: String?) {
            }

            override fun onError() {
                view?.hideLoading()
            }
        })
    }
}
