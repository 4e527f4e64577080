package app.ad.entity

import com.qb.battery.module.base.BaseEntity

/**
 * The hand-written toString labels its output F2Entity, so logs show that name.
 */
data class AdSlotConfig(
    val full_screen_show: String,

    val full_screen: String,

    val plaque: String,

    val plaque_show: String
) : BaseEntity() {
    override fun toString(): String {
        return "F2Entity(full_screen_show=$full_screen_show, full_screen=$full_screen, plaque=$plaque, plaque_show=$plaque_show)"
    }
}
