/*
 * Holds shared fixtures for the Robolectric tests: resetting process-wide state, sending device
 * broadcasts, installing apps and waiting for background work. The init block swaps the io
 * scheduler so every io task is counted in ioRunning. settle and waitFor poll that count and
 * OkHttp's dispatcher while idling the main looper, so results posted back to the main thread get
 * delivered. freshInstall has to run before a test builds any screen, since AppPrefs, AppConfig
 * and EventBus keep their state across tests.
 */
package com.qb.battery

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.network.RetrofitClient
import app.update.AppUpdateManager
import app.constants.AppConfig
import app.util.AppPrefs
import com.qb.battery.module.home.ui.SplashActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit
import stubs.server.BackendServer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Shared test helpers: the device state a user's phone would have. */
object TestSupport {

    /**
     * This is a getter rather than a stored value because Robolectric makes a new application for
     * each test, so each read returns the current one.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /**
     * Runs every task queued on the main looper, including tasks posted by work that has just
     * finished.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app's io work (it hands its requests to OkHttp) is counted while it runs, so that a test can wait for it. */
    private val ioRunning = AtomicInteger()
    /**
     * A cached pool has no thread limit, so io tasks never wait behind one another.
     */
    private val ioPool = Executors.newCachedThreadPool()

    /**
     * Runs once, on first use of TestSupport, and replaces the scheduler RxJava hands out for
     * io().
     */
    init {
        RxJavaPlugins.setIoSchedulerHandler {
            Schedulers.from { task ->
                ioRunning.incrementAndGet()
                // The count goes up before the task is queued and down in finally. It therefore
                // never reads 0 while a task is queued or running, even if the task throws.
                ioPool.execute { try { task.run() } finally { ioRunning.decrementAndGet() } }
            }
        }
    }

    /** Waits until the app's requests are answered, then idles the main thread to hand them on. */
    fun settle() {
        // RetrofitClient keeps its Retrofit in a static field, read here by reflection to reach
        // the OkHttp dispatcher behind it.
        val retrofit = RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        val calls = ((retrofit.get(null) as Retrofit).callFactory() as OkHttpClient).dispatcher
        // Both counts must be zero together, because an Rx task can be running while its OkHttp
        // call is still queued, so neither count alone shows the work is done.
        waitFor { ioRunning.get() == 0 && calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
        // A final idle hands the last results to the main thread.
        idle()
    }

    /**
     * A fresh install: AppPrefs, AppConfig and EventBus outlive one test's App in this process, and
     * an earlier test's screens stay subscribed to EventBus.
     */
    fun freshInstall() {
        // An earlier test's consent, still in AppPrefs, made this test's App start the app-list scan: it ends first.
        waitFor { Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.methodName.startsWith("initAppInfoAsync\$lambda") } } }
        // The prefs are reopened from this test's App and then emptied with commit, so the clear
        // is written before the test goes on.
        AppPrefs.prefs = app.getSharedPreferences("battery_sp", Context.MODE_PRIVATE)
        AppPrefs.prefs.edit().clear().commit()
        // AppConfig is reset to first-launch values with no stored config.
        AppConfig.powerConnected = false
        AppConfig.isFirstLaunch = true
        AppConfig.appConfigJson = ""
        // Drops any update dialog still held from an earlier test.
        AppUpdateManager.provide(app)!!.dialog = null
        val bus = EventBus.getDefault()
        // Sticky events, such as an earlier scan result, are removed so tests that wait for one
        // see only their own.
        bus.removeAllStickyEvents()
        // EventBus has no public list of subscribers, so its typesBySubscriber map is read by
        // reflection and every key is unregistered. toList copies the keys first, because
        // unregister changes that map.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        // Clears the record of started services, so nextStartedService returns only this test's
        // services.
        shadowOf(app).clearStartedServices()
    }

    /** The phone is online (Robolectric's network has no internet capability by default) and the
     *  app's base URL setting points at the backend stand-in. */
    fun online(server: BackendServer) {
        // The active network is given the internet capability.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        AppPrefs.baseUrl = server.url
        RetrofitClient() // reads the setting again, as a fresh start of the app does
    }

    /** Idles the main thread until done() holds, while the app's network calls run; 10 s at most. */
    fun waitFor(done: () -> Boolean) {
        // The deadline is checked before each sleep, so a condition that never holds ends in an
        // IllegalStateException saying "timed out" after about 10 seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            // Idling on each round lets main-thread work posted by background calls run, which
            // done() may depend on.
            idle()
        }
    }

    /** Starts the app as its launcher does: the manifest's launcher intent opens the splash. */
    fun launchSplash(): SplashActivity {
        // The launch intent is resolved from the manifest through the package manager; the !!
        // fails if there is no launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    /** Installs a launchable app in Robolectric's package manager. */
    fun installApp(pkg: String, label: String, system: Boolean = false): PackageInfo {
        // The PackageInfo is built by hand: the label goes into both name and nonLocalizedLabel,
        // and sourceDir points at an apk path under the package name.
        val info = PackageInfo()
        info.packageName = pkg
        info.versionName = "1.0"
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = pkg
        info.applicationInfo!!.name = label
        info.applicationInfo!!.nonLocalizedLabel = label
        info.applicationInfo!!.sourceDir = "/data/app/$pkg/base.apk"
        // FLAG_SYSTEM is set only for a system app; user apps keep flags at 0.
        if (system) info.applicationInfo!!.flags = ApplicationInfo.FLAG_SYSTEM
        val pm = shadowOf(app.packageManager)
        pm.installPackage(info)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
        // A Main activity with a MAIN/LAUNCHER filter makes the package show up in launcher
        // queries, such as the launcher list in RulesTest.
        pm.addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
        pm.addIntentFilterForActivity(ComponentName(pkg, "$pkg.Main"),
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        return info
    }

    /** Sends the sticky battery broadcast a phone sends: temperature in tenths of a degree, voltage in mV. */
    fun sendBattery(level: Int, status: Int = BatteryManager.BATTERY_STATUS_DISCHARGING,
                    temperature: Int = 300, voltage: Int = 4000, scale: Int = 100) {
        // Level is read against scale, so 64 with the default scale of 100 means 64%; health is
        // always good.
        val intent = Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, scale)
            .putExtra(BatteryManager.EXTRA_STATUS, status)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
        // The broadcast is sticky, so a receiver registered later, such as a screen opened after
        // this call, still gets the latest state. idle() delivers it to receivers that are already
        // registered.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(intent)
        idle()
    }
}
