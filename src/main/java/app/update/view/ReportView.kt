package app.update.view

import app.ad.entity.AdConfigEntity
import app.ad.entity.UserSession
import com.qb.battery.module.base.BaseView

/**
 * Callbacks for ReportPresenter's three requests. Only the settings request has an error callback.
 */
interface ReportView : BaseView {
    fun showSettingsError(msg: String?)

    fun showSettings(data: Map<String, String>)

    fun showReport(data: AdConfigEntity)

    fun showReportInfo(data: UserSession)
}
