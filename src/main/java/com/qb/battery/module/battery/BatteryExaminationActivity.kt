/*
 * Shows a battery check page. The health reading from BatteryInfo is mapped to one status string,
 * and four name/value rows (capacity, voltage, charging state and temperature) are built and
 * handed to a list adapter. A result fragment is then added below them. All of this runs from
 * initViewFlow in that order. BatteryInfo is read only once, so the values are a snapshot and
 * nothing in this class refreshes them while the page stays open.
 */
package com.qb.battery.module.battery

import android.content.Intent
import android.os.BatteryManager

import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.battery.adapter.BatteryExaminationAdapter
import com.qb.battery.module.result.ResultFragment

import battery.msg.entity.NameValueEntity
import app.constants.AppConfig
import app.util.BatteryInfo
import app.util.DecimalRounder
import app.util.EventTracker
import app.util.ResourceUtil

import kotlinx.android.synthetic.main.activity_battery_examination.*

class BatteryExaminationActivity: BasicActivity() {
   override fun getLayout(): Int = R.layout.activity_battery_examination


    override fun initViewFlow() {
        setToolbar(ResourceUtil.getString(R.string.battery_examination_title_text))
        EventTracker.onEvent("battery_check_page")
        // Each platform BatteryManager health constant listed here picks its own string. Any other
        // value, such as BATTERY_HEALTH_UNKNOWN or BATTERY_HEALTH_UNSPECIFIED_FAILURE, falls to
        // the else branch and shows the unknown text.
        when (BatteryInfo.health) {
            BatteryManager.BATTERY_HEALTH_GOOD -> {
                tvHealthStatus.text =
                    ResourceUtil.getString(R.string.battery_examination_good_status_text)
            }
            BatteryManager.BATTERY_HEALTH_DEAD -> {
                tvHealthStatus.text =
                    ResourceUtil.getString(R.string.battery_examination_dead_status_text)
            }
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                tvHealthStatus.text =
                    ResourceUtil.getString(R.string.battery_examination_over_voltage_status_text)
            }
            BatteryManager.BATTERY_HEALTH_COLD -> {
                tvHealthStatus.text =
                    ResourceUtil.getString(R.string.battery_examination_cold_status_text)
            }
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                tvHealthStatus.text =
                    ResourceUtil.getString(R.string.battery_examination_overheat_status_text)
            }
            else -> {
                tvHealthStatus.text =
                    ResourceUtil.getString(R.string.battery_examination_unknown_status_text)
            }
        }
        // Opens the prolong-life page on top of this one, and this page stays beneath it on the
        // back stack.
        tvProlongLife.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    BatteryProLongLifeActivity::class.java
                )
            )
        }
        setupBatteryMessages()
        showResultFragment()
    }


    /**
     * 设置电池信息
     */
    private fun setupBatteryMessages() {
        // The row order here (capacity, voltage, charging state, temperature) is the order handed
        // to the adapter.
        val messageArray = ArrayList<NameValueEntity>()
        // 电池容量
        val capacityLabel =
            ResourceUtil.getString(R.string.battery_examination_battery_capacity_text)
        val capacityUnit = ResourceUtil.getString(R.string.main_battery_electric_quantity_unit_text)
        // The unit string is used as a format pattern, so it needs a placeholder that fits the
        // type of batteryCapacity; a mismatched specifier makes String.format throw.
        val formattedCapacity = String.format(capacityUnit, BatteryInfo.batteryCapacity)
        messageArray.add(NameValueEntity(capacityLabel, formattedCapacity))
        // 当前电压
        val voltageLabel = ResourceUtil.getString(R.string.battery_examination_battery_voltage_text)
        val voltageUnit = ResourceUtil.getString(R.string.main_battery_voltage_unit_text)
        // The raw voltage is divided by 1000 before rounding, and shown to one decimal.
        val formattedVoltage =
            String.format(voltageUnit, DecimalRounder.roundToOneDecimal(BatteryInfo.getVoltage(this) / 1000.0))
        // With a raw reading of 3856, the value passed to rounding is 3.856, and the rounded
        // number is then placed into the voltage unit pattern.
        messageArray.add(NameValueEntity(voltageLabel, formattedVoltage))
        // 充电状态
        val chargingStatus = if (BatteryInfo.isCharging) {
            ResourceUtil.getString(R.string.battery_examination_charging_text)
        } else {
            ResourceUtil.getString(R.string.battery_examination_no_charging_text)
        }
        val chargeStatusLabel = ResourceUtil.getString(R.string.battery_examination_charge_status_text)
        // This row's value is a yes/no text chosen from BatteryInfo.isCharging, not a formatted
        // number like the other rows.
        messageArray.add(NameValueEntity(chargeStatusLabel, chargingStatus))
        // 电池温度
        val temperatureLabel = ResourceUtil.getString(R.string.battery_examination_battery_temperature_text)
        val temperatureUnit = ResourceUtil.getString(R.string.main_battery_temperature_unit_text)
        // Temperature goes into its unit pattern as read, with no scaling, unlike voltage.
        val formattedTemperature = String.format(temperatureUnit, BatteryInfo.temperature)
        messageArray.add(NameValueEntity(temperatureLabel, formattedTemperature))

        // 设置适配器
        rvBatteryMsg.layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        rvBatteryMsg.adapter = BatteryExaminationAdapter(messageArray)
        // Nested scrolling is switched off, so the list does not run its own nested scroll
        // handling and its parent takes the scroll gestures.
        rvBatteryMsg.isNestedScrollingEnabled = false
    }



    // Adds the result fragment into flBatteryExaminationContainer with the RESULT_EXAMINATION
    // type. commitAllowingStateLoss lets the commit go through even after the activity state has
    // been saved, at the cost that this add may not be restored.
    private fun showResultFragment() {
        val fragment = ResultFragment.newInstance(
            "", AppConfig.RESULT_EXAMINATION, false, false, true
        )
        supportFragmentManager.beginTransaction().add(R.id.flBatteryExaminationContainer, fragment)
            .commitAllowingStateLoss()
    }
}
