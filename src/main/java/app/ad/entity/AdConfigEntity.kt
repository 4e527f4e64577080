/*
 * Carries an app id, an enable flag and an AdParamsEntity as one immutable value.
 */
package app.ad.entity

import com.qb.battery.module.base.BaseEntity

data class AdConfigEntity(val appId: String, val isEnable: Boolean, val params: AdParamsEntity) : BaseEntity() {
    override fun toString(): String {
        return "AdConfigEntity(appId=$appId, isEnable=$isEnable, params=$params)"
    }
}
