/*
 * Contract for screens that display a loaded configuration map.
 */
package app.update.view

import com.qb.battery.module.base.BaseView

interface ConfigView : BaseView {
    fun showConfig(data: Map<String, String>)
}
