/*
 * Adds to BaseView's loading and error calls. Only showMessage has no body, so every implementer
 * must supply it.
 */
package app.update.view

import app.ad.entity.AppVersionEntity
import com.qb.battery.module.base.BaseView

/**
 * The feedback screen implements the submit callbacks and the settings screen the version one, so
 * those two default to doing nothing.
 */
interface FeedBackView : BaseView {
    fun showMessage(msg: String?)

    fun showSubmitSuccess() {}

    fun showAppVersion(appVersionEntity: AppVersionEntity?) {}
}
