/*
 * Gathers the app's shared settings in one singleton: compile-time keys, codes and addresses, plus
 * a few mutable fields that live only in memory. The var fields go back to their initial values on
 * each process start and are shared by every caller that reads or writes them.
 */
package app.constants

/**
 * 应用配置常量类
 * 存放应用中广泛使用的常量定义
 */
object AppConfig {

    /**
     * Result page types: the "result_act" extra and ResultItemEntity.routerType.
     */
    const val RESULT_PHONE_BOOST = 121
    /**
     * The codes are all distinct, 112 to 117 and 121 to 122, so a new result type needs an unused
     * number.
     */
    const val RESULT_POWER_SAVING = 112
    const val RESULT_COOLING = 113
    const val RESULT_POWER_CHECK = 114
    const val RESULT_CAMERA_CHECK = 115
    const val RESULT_EXAMINATION = 116
    const val RESULT_RECHARGE = 117
    const val RESULT_PHONE_CLEAN = 122


    const val SUGGESTION_TAGS = "suggestionTags"

    const val APP_UPDATE = "APP_UPDATE"

    const val RESULT_FG_NEED_SHOW_VALUE: String = "result_fg_need_show_value"

    const val SUGAR_BEAN = "sugarBean"

    /**
     * Process-wide flag that starts false on every launch; MainActivity keeps it in step with the
     * power connection.
     */
    var powerConnected = false

    const val AD_PLATFORM = "gromore"
    /**
     * In milliseconds, so 10_000L is ten seconds.
     */
    const val TIMEOUT_MS = 10_000L
    const val PREF_RECORD_CURRENT_PREFIX = "pref_record_current_"

    const val BASE_URL = "https://api.example/"

    const val DOWNLOAD_URL = "https://h5.example/sxttpjc/h5/download"

    const val APP_ID: String = "YOUR_APP_ID"

    const val UMENG_CHANNEL_KEY: String = "UMENG_CHANNEL"

    /**
     * 模块开关设置的key
     */
    const val MODULE_SWITCH_KEY: String = "moduleSwitch"

    /**
     * 模块名称
     */
    const val MODULE_BZMK: String = "bzmk"
    /**
     * Each vendor variant is the MODULE_BZMK value with a prefix and an underscore in front.
     */
    const val MODULE_HUAWEI_BZMK: String = "huawei_bzmk"
    const val MODULE_XIAOMI_BZMK: String = "xiaomi_bzmk"
    const val MODULE_OPPO_BZMK: String = "oppo_bzmk"
    const val MODULE_VIVO_BZMK: String = "vivo_bzmk"
    const val APP_CODE: String = "sxttpjc"
    const val VIDEO_LIST: String = "video_list"
    const val CHONGDIAN: String = "chongdian"

    const val DEFAULT_MODE: Int = 1

    /**
     * In seconds, unlike TIMEOUT_MS; 60 here equals 60_000 milliseconds.
     */
    const val REFRESH_INTERVAL_SEC: Int = 60

    /**
     * 启动标志
     */
    const val EXTRA_LAUNCH_FLAG: String = "extra_launch_flag"

    var deviceId: String = "APP_DEVICE_ID"

    /**
     * The app config JSON kept in memory; empty until the config has loaded.
     */
    var appConfigJson: String = ""

    const val RESULT_ACT: String = "result_act"

    var fromNotification: String = "fromNotification"

    /**
     * Starts true in each new process; nothing here sets it to false.
     */
    var isFirstLaunch: Boolean = true

    /**
     * featureOne to featureFive all start false and are plain in-memory flags.
     */
    var featureOne = false

    var featureTwo = false

    var featureThree = false

    var featureFour = false

    var featureFive = false

    const val RESULT_FG_NEED_FINISH = "result_fg_need_finish"
    const val RESULT_FG_NEED_INTEREST = "result_fg_need_interest"
    const val AD_LOAD_ERROR = "AD_LOAD_ERROR"
    const val RESULT_FG_NEED_PRE_LOAD_AD = "result_fg_need_pre_load_ad"

    var notifyEnabled = true

}
