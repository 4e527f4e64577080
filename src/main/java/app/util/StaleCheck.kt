/*
 * Reports whether more than two minutes have passed since each feature's own timestamp in
 * AppPrefs; a stored time in the future keeps the check false.
 */
package app.util

object StaleCheck {
    // 超时时间 (2分钟)
    const val CACHE_TIMEOUT_MS = 2 * 60 * 1000L
    
    fun isPowerSavingStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.cleanTimeBattery) > CACHE_TIMEOUT_MS
    
    fun isCoolingStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.batteryCoolingTime) > CACHE_TIMEOUT_MS
    
    fun isBoostStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.phoneBoostTime) > CACHE_TIMEOUT_MS
    
    fun isCleanStale(): Boolean =
        (System.currentTimeMillis() - AppPrefs.phoneCleanTime) > CACHE_TIMEOUT_MS
}
