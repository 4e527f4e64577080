/*
 * Keeps the app's persisted settings as properties of one object, each delegated to a
 * PrefDelegates wrapper that reads or writes the private "battery_sp" file on every access.
 * Nothing is cached in memory, so a read always returns what the file currently holds, and a write
 * is queued through apply. The file is opened when the object is first touched, via App.instance,
 * so that instance must exist before any property is read.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import com.qb.battery.App
import app.util.PrefDelegates.booleanPref
import app.util.PrefDelegates.floatPref
import app.util.PrefDelegates.intPref
import app.util.PrefDelegates.longPref
import app.util.PrefDelegates.stringPref

// Property names double as SharedPreferences keys
object AppPrefs {

    /**
     * Delegates read thisRef.prefs on each call, so reassigning this redirects every property to
     * the new store.
     */
    var prefs: SharedPreferences = App.instance.getSharedPreferences("battery_sp", Context.MODE_PRIVATE)

    var deviceId: String by stringPref("")
    /**
     * Reads false until first written.
     */
    var agreePrivateFlag:Boolean by booleanPref()
    var outsideAppAdClose:Boolean by booleanPref()

    var passportId: String by stringPref("")

    var createUserTime: String by stringPref("")

    var token: String by stringPref("")

    var adConfig: String by stringPref("")

    var appConfig: String by stringPref("")

    //是否显示过设置壁纸弹窗
    var isShowWallpaperSetting: Boolean by booleanPref()

    var phoneBoostUpPercent: Int by intPref()

    var phoneBoostCleanAppSize: Int by intPref()

    var phoneBoostIsClean: Boolean by booleanPref()

    var waitPhoneCleanSize: Long by longPref()

    var phoneCleanTime: Long by longPref()

    var phoneBoostTime: Long by longPref()

    var savePhoneBoostPercent: Int by intPref()

    var totalCleanRubbish: Long by longPref()

    var currentPhoneCleanSize: Long by longPref()

    /**
     * Reads 0.9 until something stores a value.
     */
    var totalCleanRubbishPercent: Float by floatPref(0.9f)

    var cleanTimeBattery: Long by longPref()

    /**
     * Reads 5 until something stores a value.
     */
    var savePowerAppNum: Int by intPref(5)

    var saveBatteryMoreTime: Int by intPref()

    var batteryCoolingTime: Long by longPref()

    var batteryTemperature: String by stringPref("")

    var versionName: String by stringPref("")

    var downloadCompleteFlag: Boolean by booleanPref()

    var powerConsumptionTime: Int by intPref()

    var powerConsumptionCount: Int by intPref()

    var rechargeBringToFront: String by stringPref("")

    // The backend the app talks to (RetrofitClient); tests point it at the stand-in in stubs/server.
    var baseUrl: String by stringPref("https://service.example/")


}
