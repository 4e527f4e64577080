/*
 * Callback contract for charger connection changes and updated battery readings.
 */
package app.battery

import app.ad.entity.BatteryInfo

interface BatteryListener {

    fun onChargingChanged(isConnect: Boolean)

    fun onBatteryChanged(batteryInfo: BatteryInfo)
}
