/*
 * Keeps a foreground notification with four shortcuts (boost, clean, battery, cooling) whose icons
 * switch between warn and normal by StaleCheck and whose taps open the matching screens. onCreate
 * fetches the NotificationManager, builds the channel, RemoteViews and notification, registers the
 * broadcast receiver, fills the views, joins EventBus and goes foreground. A refresh comes either
 * from the actionClean broadcast or from a REFRESH_NOTIFICATION EventBus event. Both routes end in
 * updateNotification, which rewrites the shared RemoteViews and reposts.
 */
package com.qb.battery.module.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.qb.battery.R
import com.qb.battery.module.battery.BatteryCoolingAnimActivity
import com.qb.battery.module.battery.BatteryCoolingScanActivity
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.boost.ui.PhoneBoostActivity
import com.qb.battery.module.clean.PhoneCleanActivity

import app.constants.TrackEvents
import app.model.EventValue
import app.util.StaleCheck

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 智能更新通知
 */
class CleanService : Service() {
    /**
     * Serves as the notification id and, as text, as the channel id, so each repost under it
     * replaces the one shown notification.
     */
    private val notificationId = 277
    private var notificationManager: NotificationManager? = null
    private var notification: Notification? = null
    /**
     * Created once and reused by every refresh; updateRemoteViews rewrites its icons and click
     * targets in place.
     */
    private var remoteViews: RemoteViews? = null

    /**
     * Needs notificationManager set first, as onCreate does; it also registers the receiver that
     * onDestroy unregisters.
     */
    private fun createNotification(): Notification {
        val channelId = "$notificationId"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = getString(R.string.app_name)
            val notificationChannel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.setSound(null, null)
            notificationChannel.enableVibration(false)
            notificationManager!!.createNotificationChannel(notificationChannel)
        }

        if (null == remoteViews) {
            remoteViews = RemoteViews(packageName, R.layout.layout_notification)
        }
        // The notification field is still null here, so this call returns at once; the views are
        // first filled by the updateNotification call in onCreate, after the field is assigned.
        updateNotification()

        val notification = NotificationCompat.Builder(this, channelId)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_notification_small_icon)
            .setContent(remoteViews)
            .build()
        // Set once; later refreshes repost this same object, so the shown time stays at creation
        // time.
        notification.`when` = System.currentTimeMillis()
        val intentFilter = IntentFilter()
        intentFilter.addAction(actionClean)
        registerReceiver(receiver, intentFilter)
        return notification
    }

    /**
     * Runs on the main thread and backs sendRefreshBroadcast; null intents and other actions are
     * ignored.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                val action = intent.action
                if (actionClean == action) {
                    updateNotification()
                }
            }
        }
    }

    /**
     * Rebuilds all four shortcuts on each call: every StaleCheck result picks a warn or normal
     * icon, and the cooling result also picks the tap target.
     */
    private fun updateRemoteViews(context: Context, views: RemoteViews) {
        //提升手机性能，体验优化
        val boostIntent = PhoneBoostActivity.createIntent(context, true)
        //垃圾通知，手机垃圾加速
        val cleanIntent = PhoneCleanActivity.createIntent(context, true)
        // 提升通知，手机耗电加速
        val bgPowerConsumptionIntent = BatteryScanActivity.launcher.newIntent(context, 1)
        //手机降温，通知
        var coolingIntent = BatteryCoolingScanActivity.newIntent(context, true)

        //根据 加速状态确定通知样式状态
        if (StaleCheck.isBoostStale()) {
            views.setImageViewResource(R.id.ivNotifyBoost, R.drawable.icon_fixed_boost_warn)
        } else {
            views.setImageViewResource(R.id.ivNotifyBoost, R.drawable.icon_fixed_boost_normal)
        }
        //根据 待机耗电 加速状态确定通知样式状态
        if (StaleCheck.isPowerSavingStale()) {
            views.setImageViewResource(R.id.ivNotifyBattery, R.drawable.icon_fixed_battery_warn)
        } else {
            views.setImageViewResource(R.id.ivNotifyBattery, R.drawable.icon_fixed_battery_normal)
        }
        //根据 垃圾清理 加速状态确定通知样式状态
        if (StaleCheck.isCleanStale()) {
            views.setImageViewResource(R.id.ivNotifyClean, R.drawable.icon_fixed_clean_warn)
        } else {
            views.setImageViewResource(R.id.ivNotifyClean, R.drawable.icon_fixed_clean_normal)
        }
        //根据 降温 加速状态确定通知样式状态
        if (StaleCheck.isCoolingStale()) {
            views.setImageViewResource(R.id.ivNotifyTemperature, R.drawable.icon_fixed_temp_warn)
        } else {
            views.setImageViewResource(R.id.ivNotifyTemperature, R.drawable.icon_fixed_temp_normal)
            // When no cooling is due, a tap skips the scan and opens the animation
            // screen directly.
            coolingIntent = Intent(this, BatteryCoolingAnimActivity::class.java)
            //降温通知点击，不显示温度条
            coolingIntent.putExtra("result_fg_need_show_value", false)
        }

        // Distinct request codes keep the four PendingIntents apart, and FLAG_UPDATE_CURRENT makes
        // a repeat call replace the extras of an existing matching one instead of keeping the old
        // ones.
        val boostPendingIntent =
            PendingIntent.getActivity(context, 22, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val cleanPendingIntent =
            PendingIntent.getActivity(context, 33, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val batteryPendingIntent =
            PendingIntent.getActivity(context, 44, bgPowerConsumptionIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val coolingActivityPendingIntent =
            PendingIntent.getActivity(context, 55, coolingIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        views.setOnClickPendingIntent(R.id.llNotifyBoost, boostPendingIntent)
        views.setOnClickPendingIntent(R.id.llNotifyClean, cleanPendingIntent)
        views.setOnClickPendingIntent(R.id.llNotifyBattery, batteryPendingIntent)
        views.setOnClickPendingIntent(R.id.llNotifyTemperature, coolingActivityPendingIntent)
    }

    /**
     * Does nothing until onCreate stores the notification; after that it reapplies the views and
     * reposts under the same id.
     */
    private fun updateNotification() {
        if (notification != null) {
            updateRemoteViews(applicationContext, remoteViews!!)
            notificationManager!!.notify(notificationId, notification)
        }
    }

    /**
     * The EventBus refresh path, delivered on the main thread; any other event value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventValue: EventValue) {
        //更新通知样式
        if (eventValue.event == TrackEvents.REFRESH_NOTIFICATION) {
            updateNotification()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        val mService: CleanService
            get() = this@CleanService
    }

    override fun onCreate() {
        super.onCreate()
        // Must come before createNotification, which dereferences it with !!.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notification = createNotification()
        updateNotification()
        EventBus.getDefault().register(this)
        // Uses the same id as notify, so later refreshes update this foreground notification.
        startForeground(notificationId, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(receiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The system recreates the service after it is killed; the intent is never read, so a null
        // one on restart changes nothing.
        return START_STICKY
    }

    companion object {
        /**
         * Shared by sendRefreshBroadcast and the receiver's filter, so both must use this one
         * action.
         */
        const val actionClean = "ACTION_DK"

        fun sendRefreshBroadcast(context: Context) {
            context.sendBroadcast(Intent(actionClean))
        }
    }
}
