/*
 * Groups four string settings for one ad slot, kept as raw strings with no parsing here.
 */
package app.ad.entity

import com.qb.battery.module.base.BaseEntity

data class AdSlotConfig(
    val full_screen_show: String,

    val full_screen: String,

    val plaque: String,

    val plaque_show: String
) : BaseEntity() {
    /**
     * Prints all four values, so a logged slot shows its full configuration.
     */
    override fun toString(): String {
        return "AdSlotConfig(full_screen_show=$full_screen_show, full_screen=$full_screen, plaque=$plaque, plaque_show=$plaque_show)"
    }
}
