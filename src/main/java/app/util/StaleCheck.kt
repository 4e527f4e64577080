package app.util

object StaleCheck {
    // 超时时间 (2分钟)
    const val CACHE_TIMEOUT_MS = 2 * 60 * 1000L
    
    fun isLevelStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.cleanTimeBattery) > CACHE_TIMEOUT_MS
    
    fun isTemperatureStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.batteryCoolingTime) > CACHE_TIMEOUT_MS
    
    fun isScaleStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.phoneBoostTime) > CACHE_TIMEOUT_MS
    
    fun isRemainingTimeStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.phoneCleanTime) > CACHE_TIMEOUT_MS
}
