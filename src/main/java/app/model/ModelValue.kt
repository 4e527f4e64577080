package app.model

import app.ad.entity.BatteryInfo

/**
 * Posted by BatteryReceiver with each battery change.
 */
class ModelValue : IntValue() {
    var batteryInfo: BatteryInfo? = null
}
