/*
 * Reads battery state for display. Level, scale, health and voltage come from
 * CleanManager.batteryInfo when it is set, and otherwise from the sticky ACTION_BATTERY_CHANGED
 * broadcast; status and plugged always read the broadcast. Capacity and average power come through
 * reflection and fall back to 0 on any exception. The time estimates are recomputed from level,
 * scale and capacity on every read. Temperature prefers the string saved by setTemperature in
 * AppPrefs, and the cached value and offset persist across reads while cooling is stale.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.provider.Settings
import android.text.TextUtils
import app.clean.CleanManager
import com.qb.battery.App
import java.util.Random

object BatteryInfo {
    val app: App = App.instance
    /**
     * Last temperature returned while cooling is stale, with the offset already added.
     */
    private var cachedTemperature: Double = 0.0
    /**
     * Random 0..3 added while cooling is stale; reset to 0 whenever it is not, so a fresh one is
     * drawn later.
     */
    private var temperatureOffset = 0
    
    // 电池信息获取
    private fun getBatteryIntExtra(context: Context, name: String, default: Int): Int {
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing, so nothing needs unregistering; a null intent yields the default.
        val intent = context.applicationContext.registerReceiver(null, intentFilter)
        return if (intent != null) intent.getIntExtra(name, default) else default
    }
    
    // 亮度
    private val screenBrightness: Int
        get() = try {
            Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            0
        }
    
    // 电池容量
    @get:SuppressLint("PrivateApi")
    val batteryCapacity: Int
        get() {
            var mBatteryCapacity = 0.0
            try {
                // Reached by reflection; any failure leaves capacity at 0, which zeroes the
                // numerators of both time estimates below.
                val powerProfileClass: Class<*> = Class.forName("com.android.internal.os.PowerProfile")
                val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(app)
                mBatteryCapacity =
                    powerProfileClass.getMethod("getBatteryCapacity")
                        .invoke(powerProfile) as Double
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return mBatteryCapacity.toInt()
        }
    
    // 温度 (celsius)
    val temperature: Double
        get() {
            if (StaleCheck.isCoolingStale()) {
                var savedTemperature = AppPrefs.batteryTemperature
                var finalTemperature: Double
                
                // The broadcast value is in tenths of a degree and is rounded up to one decimal,
                // e.g. 312 gives 31.2.
                if (TextUtils.isEmpty(savedTemperature)) {
                    finalTemperature =
                        DecimalRounder.roundToOneDecimal(getBatteryIntExtra(app, BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0)
                } else {
                    finalTemperature = savedTemperature.toDouble()
                }
                
                // Subtracting the offset recovers the reading behind the cache, so an unchanged
                // reading returns the same value: reading 31.2 with offset 2 gives 33.2 on each
                // read.
                val cachedReading: Double = cachedTemperature - temperatureOffset
                
                if (cachedReading == finalTemperature) {
                    return cachedTemperature
                } else {
                    // An offset of 0, just reset or drawn as 0, triggers another draw.
                    if (temperatureOffset == 0) {
                        temperatureOffset = Random().nextInt(4)
                    }
                    cachedTemperature = finalTemperature + temperatureOffset
                    return cachedTemperature
                }
            } else {
                // Within the timeout the offset is cleared and the reading is returned unrounded,
                // saved string first.
                temperatureOffset = 0
                val st = AppPrefs.batteryTemperature
                return if (st.isNotEmpty()) st.toDouble()
                else getBatteryIntExtra(app, BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0
            }
        }
    
    // 充电状态信息
    val health: Int
        get() = CleanManager.batteryInfo?.health
            ?: getBatteryIntExtra(app, BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
    
    val level: Int
        get() = CleanManager.batteryInfo?.level ?: getBatteryIntExtra(app, BatteryManager.EXTRA_LEVEL, 0)
    
    fun getVoltage(context: Context): Int =
        CleanManager.batteryInfo?.voltage ?: getBatteryIntExtra(
            context,
            BatteryManager.EXTRA_VOLTAGE,
            0
        )
    
    val status: Int
        get() = getBatteryIntExtra(app, BatteryManager.EXTRA_STATUS, 0)
    
    /**
     * Counts FULL as charging too, the same rule isCharging applies.
     */
    fun isChargingStatus(status: Int): Boolean {
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL
    }
    
    val plugged: Int
        get() = getBatteryIntExtra(app, BatteryManager.EXTRA_PLUGGED, 0)
    
    val scale: Int
        get() = CleanManager.batteryInfo?.scale ?: getBatteryIntExtra(app, BatteryManager.EXTRA_SCALE, 0)
    
    fun setTemperature(temperature: Double) {
        val startTemperature = AppPrefs.batteryTemperature
        if (!TextUtils.isEmpty(startTemperature)) {
            if (temperature != startTemperature.toDouble()) {
                AppPrefs.batteryTemperature = temperature.toString()
            }
        } else {
            AppPrefs.batteryTemperature = temperature.toString()
        }
    }
    
    // 充电状态计算
    val isCharging: Boolean
        get() {
            // Unlike status, this prefers CleanManager's cached status; the -1 default matches
            // neither charging constant.
            val status: Int = CleanManager.batteryInfo?.status
                ?: getBatteryIntExtra(app, BatteryManager.EXTRA_STATUS, -1)
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        }
    
    // 预估计算
    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    private fun getAveragePower(type: String): Int {
        return try {
            val powerProfileClass: Class<*> = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfile = powerProfileClass.getConstructor(Context::class.java)
                .newInstance(app)
            val method = powerProfileClass.getDeclaredMethod("getAveragePower", String::class.java)
            val mStage = method.invoke(powerProfile, type)
            (mStage as Double).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
    
    // 估算计算信息
    private val estimateDischargeHours: Float
        get() {
            val curBattery = level
            val totalBattery = scale
            val capacity = batteryCapacity
            val currentBatteryPercent = curBattery / totalBattery.toFloat() * 100
            val remainingMah = capacity * currentBatteryPercent / 100f
            // Remaining capacity divided by screen.on plus half of screen.full scaled by
            // brightness/255; e.g. level 50 of 100 with capacity 4000 gives 2000 on top.
            return remainingMah / (getAveragePower("screen.on") + (getAveragePower("screen.full") / 2).toFloat() * screenBrightness / 255f)
        }
    
    // 充电预计时间
    private val estimateChargingMinutes: Float
        get() {
            val curBattery = level
            val totalBattery = scale
            val capacity = batteryCapacity
            val chargePower =
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB) 500 else 1500
            // Remaining percent times capacity/divisor*60/100: level 40 of 100, capacity 3000,
            // divisor 1500 gives 60 * 1.2 = 72 minutes.
            return (100f - curBattery / totalBattery.toFloat() * 100f) * (capacity / chargePower.toFloat() * 60 / 100f)
        }
    
    val remainingHours: Int
        //剩余时间
        get() = estimateDischargeHours.toInt()
    
    /**
     * Fractional hours turned into minutes within the hour: 2.75 hours gives 165 % 60 = 45.
     */
    val remainingMinutes: Int
        get() = (estimateDischargeHours * 60 % 60).toInt()
    
    val remainingTimeText: CharSequence
        // 剩余时间信息文本
        get() {
            val powerSavingStale = StaleCheck.isPowerSavingStale()
            var hour = 0
            var min = 0
            // Within the power-saving timeout, AppPrefs.saveBatteryMoreTime minutes are added with
            // one carry into hours: 50 + 15 becomes one more hour and 5 minutes.
            if (!powerSavingStale) {
                min =
                    remainingMinutes + AppPrefs.saveBatteryMoreTime
                
                hour = remainingHours
                if (min >= 60) {
                    hour += 1
                    min -= 60
                }
            } else {
                hour = remainingHours
                min = remainingMinutes
            }
            return SpannableHelper.formatRemainingTime(hour.toString(), min.toString())
        }
    /**
     * Whole hours of the charging estimate; chargingMinutes keeps the remainder, so 72 minutes
     * gives 1 and 12.
     */
    val chargingHours: Int
        get() = (estimateChargingMinutes / 60).toInt()
    
    val chargingMinutes: Int
        get() = (estimateChargingMinutes % 60).toInt()
}
