package app.ad.entity

import com.qb.battery.module.base.BaseEntity

/**
 * Battery state as the last ACTION_BATTERY_CHANGED gave it: voltage in mV, temperature in tenths
 * of a degree Celsius.
 */
class BatteryInfo(
    var level: Int = 0,
    var scale: Int = 0,
    var status: Int = 0,
    var health: Int = 0,
    var voltage: Int = 0,
    var temperature: Int = 0
) : BaseEntity()
