/*
 * Maps three system broadcasts to EventBus posts. A battery reading becomes a BatteryInfo wrapped
 * in a ModelValue, and plug and unplug post PowerConnectValue with true or false. Any other action
 * is ignored.
 */
package com.qb.battery.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import app.ad.entity.BatteryInfo
import app.clean.CleanManager
import app.model.ModelValue
import app.model.PowerConnectValue
import org.greenrobot.eventbus.EventBus

/**
 * Registered at runtime by App: keeps CleanManager.batteryInfo current and posts battery and power
 * changes to the subscribers.
 */
class BatteryReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
                // Each missing extra gets a default. Scale defaults to 100, so a level of 76 with
                // no scale extra still reads as 76 of 100.
                val batteryInfo = BatteryInfo(
                    intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100),
                    intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN),
                    intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
                    intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
                    intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                )
                // Stored before the post, so a subscriber that reads CleanManager.batteryInfo sees
                // the same reading as the event.
                CleanManager.batteryInfo = batteryInfo
                val event = ModelValue()
                event.batteryInfo = batteryInfo
                EventBus.getDefault().post(event)
            }
            Intent.ACTION_POWER_CONNECTED -> EventBus.getDefault().post(PowerConnectValue(true))
            Intent.ACTION_POWER_DISCONNECTED -> EventBus.getDefault().post(PowerConnectValue(false))
        }
    }
}
