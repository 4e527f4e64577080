package app.model

import app.ad.entity.BatteryInfo

/**
 * Carries batteryInfo beside value; batteryInfo is null until set and value stays 0.
 */
class ModelValue : IntValue() {
    var batteryInfo: BatteryInfo? = null
}
