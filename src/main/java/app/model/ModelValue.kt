package app.model

import app.ad.entity.BatteryInfo

/**
 * Carries model beside value; model is null until set and value stays 0.
 */
class ModelValue : IntValue() {
    var model: BatteryInfo? = null
}
