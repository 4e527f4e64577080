/*
 * Gathers device and app facts for other code: manufacturer checks, foreground and usage-access
 * checks, version, package and manifest meta-data lookups, a persisted device id, screen
 * brightness and activity navigation. Most lookups that can fail catch the exception, print it and
 * return a default such as false, an empty string, 0 or an unfilled entity, so callers cannot tell
 * a failure from a real empty value. getDeviceId stores its result in AppPrefs and depends on the
 * consent flag kept there; SignInterceptor calls it on every request.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager
import app.ad.entity.AppInfoEntity
import app.clean.ActivityStack
import com.qb.battery.App
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.home.ui.SplashActivity
import com.ut.device.UTDevice

object DeviceUtils {
    /**
     * Returned when nothing is stored and consent is not given; once consent is given, getDeviceId
     * treats a stored copy of this value as missing and replaces it.
     */
    const val FALLBACK_ID = "ffffffffffffffffffffffff"

    /**
     * The manufacturer checks compare Build.MANUFACTURER ignoring case, so any capitalisation of
     * the name matches.
     */
    fun isVivo(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return "vivo".equals(manufacturer, ignoreCase = true);
    }

    fun isOppo(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return "OPPO".equals(manufacturer, ignoreCase = true);
    }

    fun isXiaomi(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return "xiaomi".equals(manufacturer, ignoreCase = true);
    }

    fun isHuawei(): Boolean {
        val manufacturer = Build.MANUFACTURER
        return "HUAWEI".equals(manufacturer, ignoreCase = true)
    }

    fun isAppInForeground(context: Context): Boolean {
        var isInForeground = false
        val activityManager =
            context.applicationContext.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses
        if (appProcesses != null && appProcesses.isNotEmpty()) {
            val packageName = getPackageName(context)
            for (appProcess in appProcesses) {
                // Only a process whose name equals the package name counts, so a foreground
                // process with a suffixed name gives false; a null or empty process list also
                // gives false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName == packageName
                ) {
                    isInForeground = true
                    break
                }
            }
        }
        return isInForeground
    }

    fun isMainVisible(): Boolean {
        val main = MainActivity.getInstance() ?: return false
        // Throws if containsActivity returns null.
        return ActivityStack.containsActivity(main)!!
    }

    fun hasUsageStatsOp(context: Context): Boolean {
        var granted = false
        try {
            val appInfo =
                context.packageManager.getApplicationInfo(context.packageName, 0)
            val appOps =
                context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                appInfo.uid,
                appInfo.packageName
            )
            // Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED, like any exception, give
            // false.
            granted = mode == AppOpsManager.MODE_ALLOWED
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return granted
    }

    fun isUsageSettingsAvailable(context: Context): Boolean {
        val packageManager = context.packageManager
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        val list = ArrayList<ResolveInfo>()
        try {
            val listApps = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            list.addAll(listApps)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // True when at least one activity resolves the usage-access settings intent; a failed
        // query leaves the list empty and gives false.
        return list.size > 0
    }

    fun hasUsageStatsAccess(context: Context): Boolean {
        // True when the op is allowed, and also on devices where no usage-access settings screen
        // resolves, even though access was then never confirmed.
        return hasUsageStatsOp(context) || !isUsageSettingsAvailable(context)
    }

    fun goToMain(activity: Activity) {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
    }

    fun restartToSplash(activity: Activity) {
        val intent = Intent(activity, SplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the task so the splash screen becomes its only
        // activity; finish() then closes the caller as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    fun getDimensionPixelOffset(id: Int): Int {
        return App.instance.resources.getDimensionPixelOffset(id)
    }

    fun getVersionName(context: Context): String? {
        val packageManager = context.packageManager
        // Gives "" when the package is not found; versionName itself may be null, hence the
        // nullable return that SignInterceptor maps to "".
        var versionName: String? = ""
        try {
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    fun getDeviceId(context: Context?): String {
        // A stored id is returned as is whatever the consent state. With consent, an empty or
        // fallback id is replaced by UTDevice.getUtdid and saved; without consent, an empty id
        // becomes FALLBACK_ID but is not saved, so this is repeated on each call.
        var deviceId = AppPrefs.deviceId
        if (AppPrefs.agreePrivateFlag) {
            if (TextUtils.isEmpty(deviceId) || FALLBACK_ID == deviceId) {
                deviceId =
                    UTDevice.getUtdid(context)
                AppPrefs.deviceId = deviceId
            }
        } else {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = FALLBACK_ID
            }
        }
        return deviceId
    }

    fun getAppInfo(pkgName: String): AppInfoEntity {
        // On any failure the entity is returned just as its constructor left it.
        val entity = AppInfoEntity()
        try {
            //获得包管理器
            val mPackageManager = App.instance.packageManager
            //获得applicationInfo对象
            val mApplicationInfo = mPackageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            //获得应用程序的label
            val mAppName = mPackageManager.getApplicationLabel(mApplicationInfo)
            //获得应用程序图标
            val mAppIcon = mPackageManager.getApplicationIcon(mApplicationInfo)

            // True only when FLAG_SYSTEM is clear, so an updated preinstalled app still counts as
            // a system app.
            val isUser = (mApplicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0

            entity.isUserApp = isUser
            entity.appName = mAppName.toString()
            entity.icon = mAppIcon
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return entity
    }

    //用于获取软件的包名
    fun getPackageName(context: Context): String {
        var packageName = ""
        try {
            // Gives "" on failure; isAppInForeground compares process names against this value.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageName = packageInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageName
    }

    fun getScreenBrightness(context: Context): Int {
        var value = 0
        try {
            // Gives 0 when the setting is missing.
            value = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }
        return value
    }

    fun setScreenBrightness(activity: Activity, value: Int) {
        try {
            // Writing system settings needs the WRITE_SETTINGS grant; if the write throws, the
            // exception is printed and only the window's own brightness below still changes.
            Settings.System.putInt(
                activity.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                value
            )
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        //更新view的亮度
        val window = activity.window
        val layoutParams = window.attributes
        var brightness: Float =
            if (value.toFloat() <= 0) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE else value.toFloat() / 255
        layoutParams.screenBrightness = brightness

        window.attributes = layoutParams
    }

    fun setManualBrightnessMode(context: Context) {
        // Switches off automatic brightness so a written SCREEN_BRIGHTNESS value takes effect;
        // unlike the other setters this is not wrapped in a try, so a failed write reaches the
        // caller.
        Settings.System.putInt(
            context.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        )
        // Notifies observers registered on the brightness URI.
        context.contentResolver.notifyChange(
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
            null
        )
    }

    fun getMetaDataString(context: Context, key: String?): String {
        var value = ""
        try {
            val info = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // A missing key or a null value gives ""; only NameNotFoundException is caught here.
            value = info.metaData.getString(key) ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return value
    }
}
