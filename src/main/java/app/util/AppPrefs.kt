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
     * Created when AppPrefs is first touched, so App.instance must already be set by then. Every
     * property below reads and writes this one private file.
     */
    var prefs: SharedPreferences = App.instance.getSharedPreferences("battery_sp", Context.MODE_PRIVATE)

    /**
     * Each property's name is its storage key. Renaming a property orphans the stored value, and
     * reads then return the default.
     */
    var DEVICE_ID: String by stringPref("")
    var AGREE_PRIVATE_FLAG:Boolean by booleanPref()
    var OUTSIDE_APP_AD_CLOSE:Boolean by booleanPref()

    var PASSPORTID: String by stringPref("")

    var CREATE_USER_TIME: String by stringPref("")

    var TOKEN: String by stringPref("")

    var AD_CONFIG: String by stringPref("")

    var APP_CONFIG: String by stringPref("")

    //是否显示过设置壁纸弹窗
    var IS_SHOW_WALLPAPER_SETTING: Boolean by booleanPref()

    var PHONE_BOOST_UP_PERCENT: Int by intPref()

    var PHONE_BOOST_CLEAN_APP_SIZE: Int by intPref()

    var PHONE_BOOST_IS_CLEAN: Boolean by booleanPref()

    var WAIT_PHONE_CLEAN_SIZE: Long by longPref()

    var PHONE_CLEAN_TIME: Long by longPref()

    var PHONE_BOOST_TIME: Long by longPref()

    var SAVE_PHONE_BOOST_PERCENT: Int by intPref()

    var TOTAL_CLEAN_RUBBISH: Long by longPref()

    var CURRENT_PHONE_CLEAN_SIZE: Long by longPref()

    /**
     * Reads 0.9 until a value has been written.
     */
    var TOTAL_CLEAN_RUBBISH_PERCENT: Float by floatPref(0.9f)

    var CLEAN_TIME_BATTERY: Long by longPref()

    /**
     * Reads 5 until a value has been written.
     */
    var SAVE_POWER_APP_NUM: Int by intPref(5)

    var SAVE_BATTERY_MORE_TIME: Int by intPref()

    var BATTERY_COOLING_TIME: Long by longPref()

    var BATTERY_TEMPERATURE: String by stringPref("")

    var VERSION_NAME: String by stringPref("")

    var DOWNLOAD_COMPLETE_FLAG: Boolean by booleanPref()

    var POWER_CONSUMPTION_TIME: Int by intPref()

    var POWER_CONSUMPTION_COUNT: Int by intPref()

    var RECHARGE_BRING_TO_FRONT: String by stringPref("")


}
