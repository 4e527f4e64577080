/*
 * Holds app-wide state for a cleaner screen: a config JSON string with a built-in default, the
 * installed-app list, and simulated memory-boost and cache-clean data built from random numbers
 * rather than measurements. loadInstalledApps must run first; it stores the list and builds
 * runningAppData from total and available memory. refreshRunningData then rebuilds runningAppData
 * and cacheData from the previous sizes, and getTotalCleanableSize sums what they hold. Both
 * builders take random contiguous windows of the installed list through sliceInstalledApps and
 * write per-app memory sizes onto those shared entries.
 */
package app.clean

import android.text.TextUtils
import app.ad.entity.AppInfoEntity
import app.ad.entity.AppVersionEntity
import app.ad.entity.BatteryInfo
import app.ad.entity.CacheCleanEntity
import app.ad.entity.MemoryBoostInfo
import java.util.ArrayList
import java.util.Random

object CleanManager {
    /**
     * Starts as the built-in JSON from init and changes only through setConfigJson.
     */
    private var configJson: String? = null
    var latestVersion: AppVersionEntity? = null

    /**
     * Replaced wholesale by loadInstalledApps and simulateRunningApps rather than mutated, so
     * references held elsewhere keep the old snapshot.
     */
    var runningAppData = MemoryBoostInfo()   // memory boost data
    var cacheData = CacheCleanEntity()
    /**
     * Null until loadInstalledApps runs; refreshRunningData checks for this, but
     * getRandomInstalledApps and simulateRunningApps assert it non-null.
     */
    private var installedApps: ArrayList<AppInfoEntity>? = null

    var batteryInfo: BatteryInfo? = null

    init {
        // A JSON object whose values are themselves JSON-encoded strings, so a consumer has to
        // parse each value a second time.
        configJson = "{\n" +
                "    \"memory16G\": \"{\\\"garbage\\\":\\\"70\\\",\\\"scanIntervalTime\\\":\\\"20\\\",\\\"videoPresetMin\\\":\\\"0.2\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMax\\\":\\\"5\\\",\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"scanTimes\\\":\\\"10\\\"}\",\n" +
                "    \"memory12G\": \"{\\\"garbage\\\":\\\"70\\\",\\\"scanIntervalTime\\\":\\\"20\\\",\\\"videoPresetMin\\\":\\\"0.2\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMax\\\":\\\"5\\\",\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"scanTimes\\\":\\\"10\\\"}\",\n" +
                "    \"memory8G\": \"{\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMin\\\":\\\"0.2\\\",\\\"scanIntervalTime\\\":\\\"2\\\",\\\"garbage\\\":\\\"70\\\",\\\"scanTimes\\\":\\\"2\\\",\\\"videoPresetMax\\\":\\\"5\\\"}\",\n" +
                "    \"memory6G\": \"{\\\"scanTimes\\\":\\\"4\\\",\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"scanIntervalTime\\\":\\\"2\\\",\\\"garbage\\\":\\\"70\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMax\\\":\\\"5\\\",\\\"videoPresetMin\\\":\\\"0.2\\\"}\",\n" +
                "    \"memory4G\": \"{\\\"garbage\\\":\\\"70\\\",\\\"scanIntervalTime\\\":\\\"20\\\",\\\"videoPresetMin\\\":\\\"0.2\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMax\\\":\\\"5\\\",\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"scanTimes\\\":\\\"10\\\"}\",\n" +
                "    \"memory2G\": \"{\\\"garbage\\\":\\\"70\\\",\\\"scanIntervalTime\\\":\\\"20\\\",\\\"videoPresetMin\\\":\\\"0.2\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMax\\\":\\\"5\\\",\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"scanTimes\\\":\\\"10\\\"}\",\n" +
                "    \"suggestionTags\": \"{\\\"t3\\\":\\\"加速效果不佳\\\",\\\"t4\\\":\\\"其它\\\",\\\"t1\\\":\\\"清理不彻底\\\",\\\"t2\\\":\\\"闪退/崩溃\\\"}\",\n" +
                "    \"memory3G\": \"{\\\"garbage\\\":\\\"70\\\",\\\"scanIntervalTime\\\":\\\"20\\\",\\\"videoPresetMin\\\":\\\"0.2\\\",\\\"advertisementPresetMin\\\":\\\"0.5\\\",\\\"videoPresetMax\\\":\\\"5\\\",\\\"advertisementPresetMax\\\":\\\"3\\\",\\\"scanTimes\\\":\\\"10\\\"}\",\n" +
                "    \"systemGarbage\": \"{\\\"minGarbage\\\":\\\"5\\\",\\\"maxGarbage\\\":\\\"10\\\"}\",\n" +
                "    \"autoScanInterval\": \"{\\\"mobileAcceleration\\\":\\\"30\\\",\\\"redEnvelopesAcceleration\\\":\\\"30\\\",\\\"videoClean\\\":\\\"30\\\"}\",\n" +
                "    \"cacheGarbage\": \"{\\\"256gPreset\\\":\\\"5\\\",\\\"128gPreset\\\":\\\"10\\\",\\\"512gPreset\\\":\\\"5\\\",\\\"32gPreset\\\":\\\"30\\\",\\\"64gPreset\\\":\\\"20\\\"}\"\n" +
                "}"
    }

    fun getConfigJson(): String? {
        return configJson
    }

    fun setConfigJson(configJson: String) {
        // Empty strings are ignored, keeping the previous or default config.
        if (!TextUtils.isEmpty(configJson)) {
            this.configJson = configJson
        }
    }
    
    /**
     * Copies indices start until end only when end > start and end is strictly below the list
     * size, otherwise returns an empty list; the copied entries are the same objects as in
     * installedApps, so later memorySize writes show in both.
     */
    private fun sliceInstalledApps(start: Int, end: Int): ArrayList<AppInfoEntity> {
        val list = ArrayList<AppInfoEntity>()
        installedApps?.run {
            if (size > end && end > start) {
                for (i in start until end) {
                    list.add(this[i])
                }
            }
        }
        return list
    }

    /**
     * Random values, not measured ones. With fewer than two installed apps the running list is
     * empty.
     */
    private fun simulateRunningApps(usedMemorySize: Long, cleanMemorySize: Long, cleanCacheSize: Long) {
        // nextInt(12) yields 0..11, so listSize is 6..11.
        val listSize = Math.max(6, Random().nextInt(12))
        val actualSize = installedApps!!.size
        // When the list is not larger than listSize, a random count from 1 to actualSize-1 is used
        // instead, e.g. actualSize 5 gives 1..4, which keeps the window end below the list size.
        val runningAppSize = if (listSize < actualSize) {
            listSize
        } else {
            Math.max(1, Random().nextInt(Math.max(1, actualSize)))
        }
        // The start leaves room for runningAppSize entries; e.g. actualSize 20 and runningAppSize
        // 8 put index in 0..11 and the end at most 19.
        val index = Random().nextInt(Math.max(1, actualSize - runningAppSize))
        // memory List
        val memoryBoostInfo = MemoryBoostInfo()
        memoryBoostInfo.mInstalledIndex = index
        memoryBoostInfo.mRunningAppSize = runningAppSize
        memoryBoostInfo.mAppList = sliceInstalledApps(index, index + runningAppSize)
        // fake data
        val percent = (20 + Random().nextInt(10)) / 100f
        // percent is 0.20..0.29; e.g. 4,000,000,000 used at 0.25 gives 1,000,000,000, and with 5
        // running apps an average of 200,000,000.
        val memorySize = (usedMemorySize * percent).toLong()
        val average = memorySize / runningAppSize
        memoryBoostInfo.mMemorySize = memorySize
        // Carries the total over from the previous data because this method receives no total.
        memoryBoostInfo.mTotalMemorySize = runningAppData.mTotalMemorySize
        memoryBoostInfo.mMemoryPercent = percent
        memoryBoostInfo.mUsedMemorySize = usedMemorySize
        memoryBoostInfo.mCleanMemorySize = cleanMemorySize
        for (i in 0 until memoryBoostInfo.mAppList.size) {
            // Each app gets the average scaled by a factor from 0.5 up to 1.5, so the per-app
            // sizes only roughly add up to memorySize.
            val size = Random().nextFloat() + 0.5f
            memoryBoostInfo.mAppList[i].memorySize = (average * size).toLong()
        }
        runningAppData = memoryBoostInfo

        // cache List
        val cacheSize = 5 + Random().nextInt(5)
        // cacheSize is 5..9, capped at size-1 so the window fits; e.g. 20 apps and cacheSize 7
        // give position 0..12 and an end of at most 19.
        val cacheIndex = Math.min(cacheSize, installedApps!!.size - 1)
        cacheData = CacheCleanEntity()
        cacheData.mCleanSize = cleanCacheSize
        val position = Random().nextInt(installedApps!!.size - cacheIndex)
        cacheData.mCacheList = sliceInstalledApps(position, position + cacheIndex)
    }

    /**
     * Appends to the current cacheData only; the next refresh replaces cacheData and drops such
     * items.
     */
    fun addCacheItem(appInfo: AppInfoEntity) {
        cacheData.mCacheList.add(appInfo)
    }

    /**
     * 刷新数据里需要清理的内存大小，模拟真实情况
     */
    fun refreshRunningData() {
        // Skipped until loadInstalledApps has stored a list; the previous used, clean and cache
        // sizes are fed back so only the random parts change.
        if (installedApps != null) {
            val usedMemorySize = runningAppData.mUsedMemorySize
            val cleanMemorySize = runningAppData.mCleanMemorySize
            val cleanCacheSize = cacheData.mCleanSize
            simulateRunningApps(usedMemorySize, cleanMemorySize, cleanCacheSize)
        }
    }
    
    fun getRandomInstalledApps(): ArrayList<AppInfoEntity> {
        var list: ArrayList<AppInfoEntity>? = null
        val oldLength = installedApps?.size ?: 0
        // targetLength is between 20 and 29.
        val targetLength = 20.coerceAtLeast(Random().nextInt(30))
        if (oldLength > targetLength) {
            list = ArrayList()
            // The inclusive range copies targetLength+1 entries, e.g. 21 for 20; index
            // targetLength exists because oldLength is larger. Otherwise the stored list itself is
            // returned, not a copy.
            for (i in 0..targetLength) {
                list.add(installedApps!![i])
            }
        } else {
            list = installedApps!!
        }
        
        return list!!
    }
    
    /**
     * Sums memorySize over the running apps and cacheSize over the cache list, as last set by the
     * builders or addCacheItem.
     */
    fun getTotalCleanableSize(): Long {
        var total = 0L
        runningAppData.run {
            for (item in mAppList) {
                total += item.memorySize
            }
        }
        cacheData.run {
            for (item in mCacheList) {
                total += item.cacheSize
            }
        }
        return total
    }

    /**
     * 模拟正在运行的app列表，相互关联内存加速最重要方法
     */
    fun loadInstalledApps(installedAppList: ArrayList<AppInfoEntity>, totalMemory: Long, availMemory: Long) {
        // Kept by reference, so later slices and memorySize writes act on the caller's list.
        installedApps = installedAppList
        val listSize = Math.max(6, Random().nextInt(12))
        val actualSize = installedAppList.size
        val runningAppSize = if (listSize < actualSize) {
             listSize
        } else {
            Math.max(1, Random().nextInt(Math.max(1, actualSize)))
        }
        val index = Random().nextInt(Math.max(1, actualSize - runningAppSize))
        // memory List
        val memoryBoostInfo = MemoryBoostInfo()
        memoryBoostInfo.mInstalledIndex = index
        memoryBoostInfo.mRunningAppSize = runningAppSize
        memoryBoostInfo.mAppList = sliceInstalledApps(index, index + runningAppSize)
        // fake data
        val percent = (20 + Random().nextInt(10)) / 100f
        // 手机里使用的内存空间
        val runningMemory = totalMemory - availMemory
        // Used memory is total minus available; e.g. 8,000,000,000 total with 3,000,000,000
        // available gives 5,000,000,000 before the percent is applied.
        val memorySize = (runningMemory * percent).toLong()
        val average = memorySize / runningAppSize
        memoryBoostInfo.mMemorySize = memorySize
        memoryBoostInfo.mTotalMemorySize = totalMemory
        memoryBoostInfo.mMemoryPercent = percent
        memoryBoostInfo.mUsedMemorySize = runningMemory
        for (i in 0 until memoryBoostInfo.mAppList.size) {
            val size = Random().nextFloat() + 0.5f
            memoryBoostInfo.mAppList[i].memorySize = (average * size).toLong()
        }
        // Unlike simulateRunningApps, this leaves cacheData and mCleanMemorySize untouched.
        runningAppData = memoryBoostInfo
    }
}
