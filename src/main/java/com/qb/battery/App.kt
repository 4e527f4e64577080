/*
 * Sets up process-wide state when the app starts. The stored privacy-consent flag decides whether
 * the bitmap cache, the installed-app scan and full analytics start now or wait for
 * startBackgroundInit. Before that, only a limited analytics setup runs. A receiver for battery
 * and power broadcasts is registered in code. Activity lifecycle callbacks track when the app
 * leaves and returns to the foreground, so a return after a configured idle time shows
 * SplashActivity again. The companion holds the application instance, the last started
 * BaseActivity, and a main flag that the callback reads and clears.
 */
package com.qb.battery

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import app.ad.entity.AdConfigEntity
import app.constants.TrackEvents
import app.model.TaskIdValue
import app.util.AppPrefs
import app.util.AppUtils
import app.util.BitmapCache
import app.util.DeviceUtils
import app.util.JsonUtils
import app.util.UmengInitializer
import com.qb.battery.module.base.BaseActivity
import com.qb.battery.module.home.ui.MainActivity
import com.qb.battery.module.home.ui.SplashActivity
import com.qb.battery.module.service.CleanService
import com.qb.battery.receiver.BatteryReceiver
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.commonsdk.UMConfigure
import org.greenrobot.eventbus.EventBus
import kotlin.properties.Delegates

class App : Application() {
    /**
     * Delegates.notNull: reading it before onCreate assigns it from manifest meta-data throws
     * IllegalStateException.
     */
    private var channel: String by Delegates.notNull()
    private var privacyAccepted = false

    companion object {
        /**
         * Both are notNull delegates. instance is set at the start of onCreate. currentActivity is
         * set only when a BaseActivity subclass starts, so reading either one earlier throws.
         */
        var instance : App by Delegates.notNull()
        var currentActivity : Activity by Delegates.notNull()

        private var mainFlag = false

        fun isMainFlag() = mainFlag

        fun setMainFlag(flag: Boolean) {
            mainFlag = flag
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        // Runs in attachBaseContext so classes in secondary dex files can be loaded before
        // onCreate or any provider runs.
        MultiDex.install(this)

        disableFinalizerWatchdog()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Read only once. Consent given later does not change this field, which is why
        // startBackgroundInit repeats the deferred work.
        privacyAccepted = AppPrefs.agreePrivateFlag

        if(privacyAccepted) {
            BitmapCache.init()
            initAppInfoAsync()
        }

        channel = DeviceUtils.getMetaDataString(this, "UMENG_CHANNEL")
        // 初始化U盟
        UMConfigure.setLogEnabled(false)
        if(privacyAccepted) {
            UmengInitializer.initFull(this, channel)
        } else {
            UmengInitializer.initLimited(this, channel)
        }

        val batteryReceiver = BatteryReceiver()
        val intentFilter = IntentFilter()
        intentFilter.priority = Int.MAX_VALUE
        // ACTION_BATTERY_CHANGED is a sticky broadcast that manifest receivers cannot get, so the
        // receiver is registered in code. It stays registered for the life of the process.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        registerReceiver(batteryReceiver, intentFilter)

        // One catch covers preInit, the lifecycle registration and the refresh defaults. If an
        // earlier step throws, the later ones are skipped without any report.
        try {
            if(privacyAccepted) {
                UmengInitializer.preInit(this, channel)
            }

            /**
             * 监听手机全局activity的变化
             */
            registerActivityLifecycleCallbacks(object: ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                }

                // Goes up on every start and down on every stop. For example, A starts (0→1), A
                // opens B (1→2), then A stops (2→1), so moving between screens never reaches 0.
                private var startedActivityCount = 0 // 可见活动活动数
                // Stays 0 until the first full stop. On a cold start the elapsed-time test
                // therefore always passes, and only the activity-type test decides.
                private var lastStopTime: Long = 0L
                override fun onActivityStarted(activity: Activity) {
                    val isBaseActivity = activity is BaseActivity<*, *>
                    if(isBaseActivity) {
                        currentActivity = activity // 不是所有地方都继承于BaseActivity
                    }

                    // Post-increment: count is the value before this start, so 0 means no activity
                    // was visible, i.e. the app is coming back to the foreground.
                    val count = startedActivityCount++
                    if(count == 0) { // 应用回到前台
                        // With no stored ad config, the whole splash-return check is skipped, and
                        // so is the reset of the main flag.
                        val adString = AppPrefs.adConfig
                        if(!TextUtils.isEmpty(adString)) {
                            val params = JsonUtils.parseClass(adString, AdConfigEntity::class.java).params
                            // A missing or non-numeric time_1 keeps 15.
                            var foregroundReTime = 15 // 后台停留超过该秒数后重新打开启动页
                            try {
                                foregroundReTime = params.f1.time_1.toInt()
                            } catch (e: Exception) {
                                // 解析失败时使用默认值
                            }

                            // The splash screen opens when a BaseActivity other than
                            // SplashActivity returns, or when MainActivity returns while the main
                            // flag is false. In both cases the background stay must be longer than
                            // foregroundReTime seconds. With the default of 15, a 20 s stay gives
                            // 20000 > 15000, so SplashActivity starts with no animation and
                            // extra_launch_flag set to true.
                            if(((activity !is SplashActivity && isBaseActivity) || (activity is MainActivity && !isMainFlag())) && System.currentTimeMillis() - lastStopTime > foregroundReTime * 1000) {
                                val intent = Intent(activity, SplashActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                intent.putExtra("extra_launch_flag", true)
                                activity.startActivity(intent)
                            }

                            if(activity is MainActivity) {
                                setMainFlag(false) // 在MainActivity首先初始化完成的时候把此标识置为false
                            }
                        }
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                    startedActivityCount--

                    if(startedActivityCount == 0) { // 运行进入了stop
                        // Set only when the last visible activity stops. This is the moment the
                        // app counts as being in the background.
                        lastStopTime = System.currentTimeMillis() // 多久stop了
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

            })

            // These are static defaults. They must be set before any SmartRefreshLayout is
            // inflated, or that layout is built without them.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator.instance)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterCreator.instance)
        } catch (e: Exception) {

        }
    }

    // Runs the init that onCreate skips until consent; SplashActivity calls it once the user agrees.
    fun startBackgroundInit() {
        BitmapCache.init()
        initAppInfoAsync()
    }

    // 在子线程初始化应用信息，完成后发送通知
    fun initAppInfoAsync() {
        // Runs only after consent (first start and later ones): starts the shortcut notification.
        ContextCompat.startForegroundService(this, Intent(this, CleanService::class.java))
        // The order matters: scan first, then store the cleanable size, then post. The event is
        // sticky, so subscribers that register after it is posted still receive it.
        Thread {
            AppUtils.scanInstalledApps(this@App, null)
            AppPrefs.waitPhoneCleanSize = AppUtils.getCleanableSize()
            EventBus.getDefault().postSticky(TaskIdValue(TrackEvents.APP_LIST_LOADED))
        }.start()
    }

    // 在旧版OPPO设备上停止FinalizerWatchdogDaemon
    private fun disableFinalizerWatchdog() {
        // Acts only when the brand is oppo (any letter case) and the SDK is below 24. On every
        // other device this does nothing.
        if (android.os.Build.BRAND.equals(
                "oppo",
                ignoreCase = true
            ) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N
        ) {

            try {
                // Through reflection: stop() is declared on the superclass, and INSTANCE is a
                // static field, so it is read with a null receiver. Any failure is printed and
                // startup continues.
                val clazz = Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
                val superclass = clazz.superclass

                val stop = superclass.getDeclaredMethod("stop")
                stop.isAccessible = true

                val field = clazz.getDeclaredField("INSTANCE")
                field.isAccessible = true

                val watchdog = field.get(null)

                stop.invoke(watchdog)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
