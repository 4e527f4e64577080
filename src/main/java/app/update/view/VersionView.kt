/*
 * Contract for screens that show a version check's result or its failure message.
 */
package app.update.view

import app.ad.entity.AppVersionEntity
import com.qb.battery.module.base.BaseView

interface VersionView : BaseView {
    fun showVersionError(msg: String?)

    fun showVersion(appVersionEntity: AppVersionEntity?)
}
