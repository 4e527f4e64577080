/*
 * Immutable pair of two time strings, time and time_1, with a readable toString.
 */
package app.ad.entity

import com.qb.battery.module.base.BaseEntity

data class TimeRangeEntity(val time: String, val time_1: String) : BaseEntity() {
    override fun toString(): String {
        return "TimeRangeEntity(time=$time, time_1=$time_1)"
    }
}
