/*
 * Extends BaseView, so implementers also supply the loading and error calls; none of the four
 * methods here has a default body.
 */
package app.update.view

import app.ad.entity.AdConfigEntity
import app.ad.entity.UserSession
import com.qb.battery.module.base.BaseView

/**
 * Callbacks for SplashPresenter's three requests. Only the settings request has an error callback.
 */
interface SplashView : BaseView {
    fun showSettingsError(msg: String?)

    fun showSettings(data: Map<String, String>)

    fun showAdConfig(data: AdConfigEntity)

    fun showUserSession(data: UserSession)
}
