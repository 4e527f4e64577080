/*
 * Holds ad parameters as one time range plus nine ad slot configurations. Being a data class, its
 * equality, hashing and copy use all ten constructor values.
 */
package app.ad.entity

import com.qb.battery.module.base.BaseEntity

data class AdParamsEntity(
    val f1: TimeRangeEntity,
    val f2: AdSlotConfig,
    val f3: AdSlotConfig,
    val f4: AdSlotConfig,
    val f5: AdSlotConfig,
    val f7: AdSlotConfig,
    val f8: AdSlotConfig,
    val f9: AdSlotConfig,
    val f10: AdSlotConfig,
    val f11: AdSlotConfig
) : BaseEntity() {
    /**
     * Lists every field in declaration order and replaces any inherited string form.
     */
    override fun toString(): String {
        return "AdParamsEntity(f1=$f1, f2=$f2, f3=$f3, f4=$f4, f5=$f5, f7=$f7, f8=$f8, f9=$f9, f10=$f10, f11=$f11)"
    }
}
