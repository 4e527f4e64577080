/*
 * Scans installed and launcher packages, reads memory totals from ActivityManager, and turns the
 * results into AppInfoEntity lists for cleaning and battery screens. The main path is
 * scanInstalledApps. For each package it stores an icon bitmap in BitmapCache and derives a cache
 * size through queryCacheSize. It passes a few entries to CleanManager.addCacheItem and reports
 * progress through ScanCallback. At the end it hands a list sorted by update time, plus memory
 * totals, to CleanManager.loadInstalledApps. getCleanableSize only sums what CleanManager already
 * holds, so it reports 0 until a scan or other loader has filled those lists. The other helpers
 * format byte counts, read nested JSON config, build fixed battery rows and blend ARGB colours.
 */
package app.util

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.ad.entity.AppInfoEntity
import app.clean.CleanManager
import app.constants.AppConfig
import com.qb.battery.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qb.battery.App
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Collections
import java.util.Random
import java.util.concurrent.CountDownLatch

/**
 * A single shared instance. whiteList is the only mutable state here, and getLauncherActivities is
 * the only synchronized member.
 */
object AppUtils {

    // 扫描回调
    interface ScanCallback{
        /**
         * scanInstalledApps sends percent as (index + 1) / min(60, package count), so values go
         * above 1.0 when more than 60 packages are installed. totalSize is the running scanSize in
         * bytes.
         */
        fun onProgress(percent : Float, totalSize : Long);
    }

    /**
     * Read only by queryCacheSize, where a listed non-system package always gets the 200..699
     * multiplier range.
     */
    var whiteList: ArrayList<String> = ArrayList<String>()

    /**
     * Runs once, on first access to AppUtils, and replaces any earlier contents with the five
     * package names.
     */
    init {
        whiteList?.clear()
        whiteList?.add("com.tencent.mm")
        whiteList?.add("com.tencent.mobileqq")
        whiteList?.add("com.qiyi.video")
        whiteList?.add("com.xunmeng.pinduoduo")
        whiteList?.add("com.ss.android.ugc.aweme")
    }

    /**
     * return 手机某一个包的缓存 **/
    private fun queryCacheSize(context: Context, packageName: String, flag : Int, index : Int): Long {
        // flag is ApplicationInfo.flags and index is the position in the installed-package list.
        // Both only matter on the API > 26 branch.
        var cacheSize: Long = 0
        val pm = context.packageManager
        // Above API 26 the size is not measured. It is a random multiple of 1026069, chosen by
        // package kind and scan position (index). System apps get a multiplier of 0..9.
        // White-listed user apps get 200..699, and other user apps get 0..99.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            // All three factors are drawn on every call, but only one of them is used, depending
            // on the branch.
            var systemFactor = Random().nextInt(10)
            var userFactor = Random().nextInt(100)
            var listedFactor = Random().nextInt(500)+200

            cacheSize = if(flag and ApplicationInfo.FLAG_SYSTEM != 0){
                // Past index 20, a system app gets a nonzero size only when its index is a
                // multiple of 10. For example, index 25 gives 0 and index 30 gives systemFactor ×
                // 1026069. A factor of 0 also yields 0.
                if(index > 20 && index % 10 != 0){
                    0
                }else{
                    systemFactor*1026069L
                }
            }else{
                if(whiteList.contains(packageName)){
                   listedFactor*1026069L
                }else{
                    // Past index 40, a non-listed user app keeps a size only when its index is
                    // divisible by 3. For example, index 44 gives 0 and index 45 gives userFactor
                    // × 1026069.
                    if(index > 40 && index % 3 != 0){
                        0
                    }else{
                        userFactor*1026069L
                    }
                }
            }
        }else{
            // On API 26 and below, the hidden getPackageSizeInfo is called by reflection, and the
            // callback writes cacheSize; the scan waits for it. Reflection failures are swallowed,
            // leaving the size at 0.
            val done = CountDownLatch(1)
            // Only the three listed reflection exceptions are caught. Any other exception thrown
            // by invoke propagates to scanInstalledApps.
            try {
                val method = pm.javaClass.getMethod(
                    "getPackageSizeInfo",
                    String::class.java,
                    IPackageStatsObserver::class.java
                )
                // 回调中写入缓存大小
                method.invoke(pm, packageName, object : IPackageStatsObserver.Stub() {
                    override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
                        // The latch's countDown/await pair makes this write visible to the waiting
                        // thread once await returns.
                        cacheSize = pStats.cacheSize
                        done.countDown()
                    }
                })
                // Waits with no timeout. If the callback never fires, the scan thread stays
                // blocked. If invoke throws, this line is never reached.
                done.await()
            } catch (e: IllegalAccessException) {

            } catch (e: InvocationTargetException) {

            } catch (e: NoSuchMethodException) {

            }
        }
        return cacheSize;
    }

    /**
     * return 剩余内存 **/
    private fun getAvailableMemory(context: Context): Long {
        // Free RAM as reported by the system in MemoryInfo.availMem, in bytes.
        val am = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.availMem
    }

    /**
     * return 图标 **/
    private fun getAppIcon(context: Context, pkgName: String): Drawable? {
        // Returns null when the package is not installed or the lookup throws for any other
        // reason.
        var icon: Drawable? = null
        try {
            icon = context.packageManager.getApplicationIcon(pkgName)
        } catch (e: Exception) {

            e.printStackTrace()
        }

        return icon
    }
    /**
     * return 总内存 **/
    fun getTotalMemory(context: Context): Long {
        // Physical RAM in bytes from MemoryInfo.totalMem. getUsedMemory, getUsedMemoryBytes and
        // getMemoryUsagePercent all build on it.
        val am = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        return mi.totalMem
    }

    /**
     * Locks on the AppUtils object. This serialises callers of this method only, not the other
     * members. The result holds one ResolveInfo per launcher activity, so a package with two
     * launcher activities appears twice.
     */
    @Synchronized
    fun getLauncherActivities(context: Context): List<ResolveInfo> {
        val manager = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        return manager.queryIntentActivities(intent, 0)
    }

    /**
     * return 已使用内存 **/
    private fun getUsedMemory(context: Context): Long {
        // Gives the same figure as getUsedMemoryBytes: total minus available, sampled in one
        // MemoryInfo call.
        val am = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        val total = mi.totalMem
        val available = mi.availMem
        return total - available
    }

    /**
     * Reads a nested JSON object: the config maps key to a JSON string, and that string maps
     * valueKey to the result. An empty stored config falls back to AppConfig.appConfigJson. A
     * missing config, a missing key or a parse error gives "". A missing valueKey gives null.
     */
    fun getJsonValue(key: String, valueKey: String): String? {
        try {
            // For example, a config of {"ads":"{\"id\":\"x\"}"} with key "ads" and valueKey "id"
            // returns "x".
            var appConfig = AppPrefs.appConfig
            if (TextUtils.isEmpty(appConfig)) {
                appConfig = AppConfig.appConfigJson
            }
            if (!TextUtils.isEmpty(appConfig)) {
                val gson = Gson();
                // Every top-level value must be a JSON string. An object or number value makes
                // Gson throw, which is caught and ends as "".
                val map: Map<String, String> =
                    gson.fromJson<Map<String, String>>(appConfig, object : TypeToken<Map<String, String?>?>() {}.type);
                val next = map[key]
                // When key is absent, next is null, Gson returns null, and the method falls
                // through to "".
                val valueMap = gson.fromJson<LinkedHashMap<String, String>?>(
                    next,
                    object : TypeToken<LinkedHashMap<String, String?>?>() {}.type
                )

                if (valueMap != null) {
                    return valueMap[valueKey]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 获取可清理的应用缓存和内存
     * */
    fun getCleanableSize() : Long{
        // Adds cacheSize of each cached entry and memorySize of each running app in CleanManager,
        // in bytes.
        var totalSize = 0L
        if(CleanManager.cacheData.mCacheList.size > 0){
            for (cacheData in CleanManager.cacheData.mCacheList){
               totalSize += cacheData.cacheSize
            }
        }
        if(CleanManager.runningAppData.mAppList.size > 0){
            for (appData in CleanManager.runningAppData.mAppList){
                totalSize += appData.memorySize
            }
        }
        return totalSize;
    }

    // 普通格式化
    fun formatSize(length: Long):String? {
          // Truncates to two decimals instead of rounding. For example, 1536 bytes gives 1.5,
          // padded to "1.5000", cut at dotIndex + 3 to "1.50KB". 1610612736 bytes gives "1.50GB".
          var result:String?=null
            if (length >= 1024 * 1024 * 1024) {
                val sizeFloat = length.toFloat()
                val value = sizeFloat / (1024 * 1024 * 1024)
                val dotIndex = value.toString().indexOf(".")
               val padded = value.toString() + "000"
               val truncated = padded.substring(0, dotIndex + 3)
                result = truncated + "GB"
            } else if (length >= 1024 * 1024) {
                val sizeFloat = length.toFloat()
               val value = sizeFloat / (1024 * 1024)
                val dotIndex = value.toString().indexOf(".")
               val padded = value.toString() + "000"
               val truncated = padded.substring(0, dotIndex + 3)
                result = truncated + "MB"
            } else if (length >= 1024) {
                val sizeFloat = length.toFloat()
               val value = sizeFloat / 1024
                val dotIndex = value.toString().indexOf(".")
                val padded = value.toString() + "000"
               val truncated = padded.substring(0, dotIndex + 3)
                result = truncated + "KB"
            } else if (length < 1024) {
                result = length.toString() + "B"
            }
            return result
    }

    /**
     *  文件大小格式化
     * */
    fun formatFileSize(fileSize : Long) : String{
        // Unlike formatSize, this rounds through DecimalFormat using the default locale, so the
        // decimal mark may be a comma.
        val size: Float =fileSize.toFloat()
        val unit: String
        val value: Float
        // Uses decimal units on API 24 and above, binary units below. For example, 1,500,000 bytes
        // prints "1.50MB" with base 1000 but "1.43MB" with base 1024.
        val base: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 1000 else 1024
        val KB: Long = base.toLong()
        val MB: Long = KB * base
        val GB: Long = MB * base
        if (fileSize < KB) {
            value = size
            unit = "B"
        } else if (fileSize < MB) {
            value = size / KB
            unit = "KB"
        } else if (fileSize < GB) {
            value = size / MB
            unit = "MB"
        } else {
            value = size / GB
            unit = "GB"
        }
        return DecimalFormat("0.00").format(value.toDouble()) + unit
    }

    /**
     * return  扫描用户可安装应用 **/
    fun scanInstalledApps(context: Context, callback: ScanCallback?): Unit {
        // Blocks for the whole scan, including one latch wait per package on older APIs, so it
        // must run off the thread that delivers package-stats callbacks.
        val pm = context.packageManager
        val packageInfoList: List<PackageInfo> = pm.getInstalledPackages(0)
        var installAppList = ArrayList<AppInfoEntity>();
        //系统应用
        var systemAppList = ArrayList<AppInfoEntity>();

        var totalMem = getTotalMemory(context)
        var availMem = getAvailableMemory(context);
        var usedMem = getUsedMemory(context)
        // One fifth of used RAM. Together with pickedCacheSize, it sets the point where the
        // reported scanSize stops growing.
        var usedMemSize = (usedMem * 0.2f).toLong();

        // A value from 5 to 9. It is used both as the sampling interval and as the maximum size of
        // CleanManager's cache list.
        val sampleStep = Random().nextInt(5) + 5;

        if (packageInfoList.size > 0) {
            // Progress denominator, capped at 60.
            var total = 60.coerceAtMost(packageInfoList.size)
            var pickedCacheSize = 0L;
            var scanSize = 0L;
            for ((index, packageInfo) in packageInfoList.withIndex()) {
                val packageName = packageInfo.packageName
                val lastUpdateTime = packageInfo.lastUpdateTime
                var drawable : Drawable? = null
                try {
                    // Only OutOfMemoryError is caught, leaving drawable null. A null
                    // applicationInfo throws before that.
                    drawable = packageInfo.applicationInfo!!.loadIcon(pm);
                }
               catch (e : OutOfMemoryError){
                  Logger.debug(e.message.toString())
               }

                var bitmap = BitmapUtil.converter.toBitmap(drawable)
                BitmapCache.put(packageName, bitmap)

                val appName = packageInfo.applicationInfo!!.loadLabel(pm).toString()
                val apkFile = packageInfo.applicationInfo!!.sourceDir
                val apkSize = File(apkFile).length()
                val flag = packageInfo.applicationInfo!!.flags
                // The loop index is passed in, so the index rules inside queryCacheSize depend on
                // the order returned by getInstalledPackages.
                var cacheSize = queryCacheSize(context,packageName, flag,index);

                // A zero size becomes the apk size times a factor in [0.5, 1.5).
                if(cacheSize == 0L){
                    // For example, an apk of 10,000,000 bytes with nextFloat 0.2 gives 7,000,000.
                    cacheSize = (apkSize*(Random().nextFloat() + 0.5f)).toLong();
                }
                val appInfoEntity = AppInfoEntity();
                appInfoEntity.packageName = packageName;
                appInfoEntity.lastUpdateTime = lastUpdateTime
                appInfoEntity.appName = appName;
                appInfoEntity.apkFile = apkFile;
                appInfoEntity.apkSize = apkSize;
                appInfoEntity.cacheSize= cacheSize;
                // Only every sampleStep-th package is added. The cap counts entries already in
                // CleanManager's list, so a repeated scan may add fewer or none.
                if(index % sampleStep == 0
                        && cacheSize > 0
                        && CleanManager.cacheData.mCacheList.size < sampleStep){
                    // For example, with sampleStep 7, indices 0, 7, 14 and so on are offered until
                    // the list holds 7 entries. The entity is added before its isUserApp flag is
                    // set below.
                    pickedCacheSize += cacheSize;
                    CleanManager.addCacheItem(appInfoEntity);
                }
                callback?.let {
                    // Adds whole apk sizes while under the target, so scanSize can pass it by up
                    // to one apk. For example, with a target of 100 MB, a scanSize of 95 MB and a
                    // 30 MB apk, the reported value becomes 125 MB, then stays there.
                    if(scanSize < usedMemSize + pickedCacheSize){
                        scanSize += apkSize;
                    }
                    callback?.onProgress((index + 1)*1.0f / total, scanSize)
                }
                if(flag and ApplicationInfo.FLAG_SYSTEM != 0){
                    appInfoEntity.isUserApp = false;
                    systemAppList.add(appInfoEntity)
                }else{
                    appInfoEntity.isUserApp = true;
                    if(!packageName.equals(getSelfPackageName(context))){
                        installAppList.add(appInfoEntity)
                    }
                }
            }
        }
        // When one user app or none is found, system apps are merged in so the list is not nearly
        // empty.
        if(installAppList.size <= 1 && systemAppList.size > 0){
            installAppList.addAll(systemAppList)
        }
        // Sorts in place, newest lastUpdateTime first, before ownership passes to CleanManager.
        sortByUpdateTime(installAppList)
        CleanManager.loadInstalledApps(installAppList, totalMem, availMem)
    }

    fun getSelfPackageName(context: Context): String {
        var packageName = "";
        try {
            // Looks up the app's own package through PackageManager. On any failure it returns an
            // empty string after printing the stack trace.
            packageName = context.packageManager.getPackageInfo(context.packageName,0).packageName;
        }catch (e : Exception){
            e.printStackTrace()
        }
        return packageName;
    }

    /**
     * return  获取app图标 **/
    fun getAppIconBitmap(context: Context, pkgName : String): Bitmap? {
        val drawable = getAppIcon(context,pkgName)
        val bitmap = BitmapUtil.converter.toBitmap(drawable)
        return bitmap;
    }

    /**
     * 按更新时间排序 降序
     */
    object UpdateTimeComparator : Comparator<AppInfoEntity>{
        /**
         * Compares p1 to p0, which reverses the natural order and puts the most recently updated
         * entry first.
         */
        override fun compare(p0: AppInfoEntity, p1: AppInfoEntity): Int {
            return p1.lastUpdateTime.compareTo(p0.lastUpdateTime)
        }
    }

    /**
     * 按照前台时间降序 排序
     */
    object ForegroundTimeComparator : Comparator<AppInfoEntity>{
        /**
         * Same reversal for foreground time: the longest use comes first.
         */
        override fun compare(p0: AppInfoEntity, p1: AppInfoEntity): Int {
            return p1.totalTimeInForeground.compareTo(p0.totalTimeInForeground)
        }
    }

    /**
     * 获取启动器应用列表, 数量超过随机值(20-29)时只取前面的部分
     */
    fun getTopLaunchApps(): ArrayList<AppInfoEntity>{
        // The list is ordered by display name before any cut, so the entries kept are an
        // alphabetical prefix.
        val app = App.instance
        val returnList: ArrayList<AppInfoEntity> = ArrayList<AppInfoEntity>()
        val appPm: PackageManager = app.packageManager

        val resolveinfoList = AppUtils.getLauncherActivities(app)
        val pkgName = app.packageName
        if (resolveinfoList != null) {
            try {
                Collections.sort(
                    resolveinfoList,
                    ResolveInfo.DisplayNameComparator(appPm)
                )
            } catch (e: Exception) {
                //排序失败时保持原顺序
            }
            // max(20, nextInt(30)) gives 20 to 29. Since nextInt values 0 to 20 all map to 20, the
            // value 20 is drawn 21 times in 30.
            var randomApps = 20.coerceAtLeast(Random().nextInt(30));
            if(resolveinfoList.size > randomApps){
                // The range is inclusive, so up to randomApps + 1 entries are read. The size check
                // above keeps the last index in bounds. For example, randomApps 20 with 50
                // activities reads indices 0 to 20.
                for (index in 0..randomApps){
                    val resolveInfo = resolveinfoList.get(index)
                    val packagename = resolveInfo.activityInfo.packageName
                    // Blank package names and the app's own package are skipped. A skipped entry
                    // is not replaced, so the result can be shorter.
                    if (packagename == null || "" == packagename.trim { it <= ' ' } || packagename == pkgName) {
                        continue
                    }
                    val appEntity = AppInfoEntity();
                    var icon : Drawable ?= null;
                    try {
                        icon = resolveInfo.loadIcon(appPm);
                    }catch (e: OutOfMemoryError){
                        Logger.debug(e.message.toString())
                    }
                    var bitmap = BitmapUtil.converter.toBitmap(icon);
                    BitmapCache.put(packagename, bitmap)
                    appEntity.packageName = packagename;
                    // Entities here get only packageName and isUserApp. lastUpdateTime is left at
                    // its default, which the final sort compares.
                    appEntity.isUserApp = !isSystemApp(appPm, packagename)
                    returnList.add(appEntity);
                }
            }else {
                // Same per-entry work as the loop above, applied to every launcher activity when
                // there are no more than randomApps of them.
                resolveinfoList.forEach {
                    val packagename = it.activityInfo.packageName
                    if (packagename == null || "" == packagename.trim { it <= ' ' } || packagename == pkgName) {
                        return@forEach
                    }
                    val appEntity = AppInfoEntity();
                    var icon : Drawable ?= null;
                    try {
                        icon = it.loadIcon(appPm);
                    }catch (e: OutOfMemoryError){
                        Logger.debug(e.message.toString())
                    }
                    var bitmap = BitmapUtil.converter.toBitmap(icon);
                    BitmapCache.put(packagename, bitmap)
                    appEntity.packageName = packagename;
                    appEntity.isUserApp = !isSystemApp(appPm, packagename)
                    returnList.add(appEntity);
                }
            }
        }
        sortByUpdateTime(returnList)
        return returnList;
    }

    /**
     * 获取启动器应用列表
     */
    fun getRecentUserApps(): ArrayList<AppInfoEntity>{
        // Entities built here carry the Drawable in icon and isUserApp, but no packageName or
        // lastUpdateTime. No BitmapCache entry is made for them.
        val app = App.instance;
        val returnList: ArrayList<AppInfoEntity> = ArrayList<AppInfoEntity>()
        val appPm: PackageManager = app.packageManager

        val resolveinfoList = AppUtils.getLauncherActivities(app)
        val pkgName = app.packageName
        if (resolveinfoList != null) {
            try {
                Collections.sort(
                    resolveinfoList,
                    ResolveInfo.DisplayNameComparator(appPm)
                )
            } catch (e: Exception) {
                //排序失败时保持原顺序
            }
            resolveinfoList.forEach {
                val packagename = it.activityInfo.packageName
                if (packagename == null || "" == packagename.trim { it <= ' ' } || packagename == pkgName) {
                    return@forEach
                }
                // Unlike getTopLaunchApps, loadIcon is not guarded, so an OutOfMemoryError
                // propagates to the caller.
                val icon : Drawable = it.loadIcon(appPm)
                val appEntity = AppInfoEntity();
                appEntity.icon = icon;
                appEntity.isUserApp = !isSystemApp(appPm, packagename)
                returnList.add(appEntity)
            }
        }
        sortByUpdateTime(returnList)
        return returnList;
    }

    // 排序 按照更新时间降序
    private fun sortByUpdateTime(unSortList: List<AppInfoEntity>) {
        // Sorts the passed list in place. Callers pass ArrayLists, which are mutable at runtime.
        Collections.sort(unSortList, UpdateTimeComparator)
    }

    /**
     *  最近2天使用过的应用列表
     */
    fun getRecentUsageApps(): ArrayList<AppInfoEntity>{
        val appUsageList = ArrayList<AppInfoEntity>();
        // The window runs from two days before now up to now.
        val endTime = Calendar.getInstance().timeInMillis;
        val calendar = Calendar.getInstance()
        // Adding -2 to DAY_OF_WEEK moves the calendar back two whole days, crossing week
        // boundaries as needed.
        calendar.add(Calendar.DAY_OF_WEEK, -2);
        var startTime = calendar.timeInMillis;
        val context = App.instance;
        val usageManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager;
        // Returns one aggregated UsageStats per package. Without usage-access permission, the map
        // comes back empty and so does the result.
        val stats = usageManager.queryAndAggregateUsageStats(startTime, endTime);
        val iterator = stats.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val usage = item.value;
            // Packages used for under one second in the window are dropped, as is the app's own
            // package.
            if(usage.totalTimeInForeground >= 1000){
                if(!TextUtils.isEmpty(usage.packageName)
                        && !usage.packageName.equals(getSelfPackageName(context))){
                    val appUsage = DeviceUtils.getAppInfo(usage.packageName);
                    // Packages that DeviceUtils.getAppInfo returns with an empty appName are left
                    // out.
                    if(!TextUtils.isEmpty(appUsage.appName)){
                        appUsage.packageName = usage.packageName
                        appUsage.totalTimeInForeground = usage.totalTimeInForeground
                        appUsage.totalTimeInForegroundStr =
                            TimeFormat.formatDuration(usage.totalTimeInForeground);
                        appUsageList.add(appUsage);
                        Logger.debug("total time: ${usage.totalTimeInForeground}");
                        Logger.debug("total app: ${ DeviceUtils.getAppInfo(usage.packageName).appName }");
                        Logger.debug("total format: ${TimeFormat.formatDuration(usage.totalTimeInForeground)}");
                    }
                }
            }
        }
        // The longest foreground time comes first.
        sortByForegroundTime(appUsageList)
        return appUsageList;
    }

    // 排序 按照前台时长降序
    private fun sortByForegroundTime(unSortList: List<AppInfoEntity>?) {
        Collections.sort(unSortList, ForegroundTimeComparator)
    }

    // 电池明细项构造
    private fun createBatteryItem(appName : String, appIcon : Drawable, time : String): AppInfoEntity{
        // Builds a display-only row: name, icon and a preformatted time string. No package or size
        // fields are set.
        var powerDetailItem = AppInfoEntity();
        powerDetailItem.appName = appName;
        powerDetailItem.icon = appIcon;
        powerDetailItem.totalTimeInForegroundStr = time
        return powerDetailItem;
    }

    /**
     * 构造电池明细列表
     * */
    fun getPowerDetailItems(): ArrayList<AppInfoEntity>{
        // Builds five fixed rows in a fixed order. Each row's divisor (200, 260, 250, 330, 660)
        // makes its time shorter as the number grows, so game gets the shortest. A missing
        // drawable throws at the !! operator.
        var powerDetailItems = ArrayList<AppInfoEntity>();
        var powerDetailTitle = ResourceUtil.getString(R.string.battery_power_detail_stand_by_text)
        var powerDetailIcon = ContextCompat.getDrawable(App.instance, R.drawable.ic_power_detail_standby)!!;
        powerDetailItems.add(createBatteryItem(powerDetailTitle, powerDetailIcon, getPowerTimeText(200)))

        powerDetailTitle = ResourceUtil.getString(R.string.battery_power_detail_phone_text)
        powerDetailIcon = ContextCompat.getDrawable(App.instance, R.drawable.ic_power_detail_phone)!!;
        powerDetailItems.add(createBatteryItem(powerDetailTitle, powerDetailIcon, getPowerTimeText(260)))

        powerDetailTitle = ResourceUtil.getString(R.string.battery_power_detail_music_text)
        powerDetailIcon = ContextCompat.getDrawable(App.instance, R.drawable.ic_power_detail_music)!!;
        powerDetailItems.add(createBatteryItem(powerDetailTitle, powerDetailIcon, getPowerTimeText(250)))

        powerDetailTitle = ResourceUtil.getString(R.string.battery_power_detail_movie_text)
        powerDetailIcon = ContextCompat.getDrawable(App.instance, R.drawable.ic_power_detail_movie)!!;
        powerDetailItems.add(createBatteryItem(powerDetailTitle, powerDetailIcon, getPowerTimeText(330)))

        powerDetailTitle = ResourceUtil.getString(R.string.battery_power_detail_game_text)
        powerDetailIcon = ContextCompat.getDrawable(App.instance, R.drawable.ic_power_detail_game)!!;
        powerDetailItems.add(createBatteryItem(powerDetailTitle, powerDetailIcon, getPowerTimeText(660)))

        return powerDetailItems;
    }

    /**
     * return  格式化电池剩余待机时间 **/
    private fun getPowerTimeText(baseNumber : Int): String {
        // Estimated time is level / scale × battery capacity, divided by baseNumber to get hours.
        // A larger baseNumber therefore means a shorter time.
        val mLevel = BatteryInfo.level
        // The estimate uses BatteryInfo.level, scale and batteryCapacity exactly as read here.
        val mScale = BatteryInfo.scale
        val time =  mLevel * BatteryInfo.batteryCapacity / mScale;
        val hour = time / baseNumber;
        // The day format applies only above 24 hours, so exactly 24 hours still uses the hour
        // format.
        if(hour > 24){
            val day = hour/24;
            val dayHour = hour % 24;
            val timeText = String.format(ResourceUtil.getString(R.string.battery_power_detail_time_day), day, dayHour) ;
            return timeText;
        }else{
            // The remainder comes from time, not from hour. With integer values, time 4900 and
            // baseNumber 200 give hour 24 and remainder 100, so minutes = 100 / 200 × 60 = 30.
            val dayHour = time % baseNumber;
            return String.format(
                ResourceUtil.getString(R.string.battery_power_detail_time_hour),
                hour,
                ((dayHour.toDouble() / baseNumber)*60).toInt()
            );
        }
    }

    //获取内存使用值
    fun getMemoryUsagePercent():Int{
        val context = App.instance;
        val total = getTotalMemory(context)

        val used = getUsedMemoryBytes(context)

        // Truncated percentage. For example, 6 GB used of 8 GB gives 75, and 5.99 GB gives 74.
        return (used.toFloat() / total * 100).toInt()
    }

    /**
     * 获取已使用内存
     */
    fun getUsedMemoryBytes(context: Context): Long {
        // Reads MemoryInfo twice, so total and available come from two samples taken moments
        // apart.
        var total = getTotalMemory(context)
        var available = getAvailableMemory(context)
        return total - available;
    }

    /**
     * 判断app是否为系统应用
     */
    fun isSystemApp(pm: PackageManager, pname: String): Boolean {
        // Never reassigned. A true result comes only from the early return, and an unknown package
        // yields false.
        var isSysApp = false
        try {
            val packageInfo: PackageInfo? = pm.getPackageInfo(pname, 0);
            // Combines the !! with a null check: this branch runs only when applicationInfo is
            // present and FLAG_SYSTEM is set.
            if(packageInfo?.applicationInfo != null
                    && packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM != 0){
                 return true
            }
        }
        catch (e: PackageManager.NameNotFoundException) {
        }
        return isSysApp
    }

    /**
     * 获取用户可安装app数量
     **/
    fun getUserAppCount(context: Context): Int{
        // Counts every non-system package, including this app itself, unlike scanInstalledApps,
        // which excludes it.
        val pm = context.packageManager
        var count = 0;
        val packageInfoList: List<PackageInfo> = pm.getInstalledPackages(0)
        for (packageInfo in packageInfoList) {
            val flag = packageInfo.applicationInfo!!.flags
            if(flag and ApplicationInfo.FLAG_SYSTEM != 0){
               continue;
            }
            count++;
        }
        return count;
    }

    //获取渐变色
    fun interpolateColor(fraction: Float, startValue: Int, endValue: Int): Int {
        // Splits each colour into 8-bit A, R, G and B channels.
        val startA = startValue shr 24 and 0xff
        val startR = startValue shr 16 and 0xff
        val startG = startValue shr 8 and 0xff
        val startB = startValue and 0xff
        val endA = endValue shr 24 and 0xff
        val endR = endValue shr 16 and 0xff
        val endG = endValue shr 8 and 0xff
        val endB = endValue and 0xff
        // Interpolates each channel linearly and truncates toward zero. For example, fraction 0.5
        // from 0xFF000000 to 0xFFFFFFFF gives 0xFF7F7F7F. A fraction outside 0..1 can push a
        // channel past 0..255 and spill into its neighbour.
        return (startA + (fraction * (endA - startA)).toInt() shl 24) or
                (startR + (fraction * (endR - startR)).toInt() shl 16) or
                (startG + (fraction * (endG - startG)).toInt() shl 8) or
                startB + (fraction * (endB - startB)).toInt()
    }
}
