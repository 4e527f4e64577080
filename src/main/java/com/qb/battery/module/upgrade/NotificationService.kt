/*
 * Downloads an app update APK in the background and hands it to the system package installer when
 * it is complete. onStartCommand rebuilds the update info from the "sugarBean" preferences, opens
 * TranslucentActivity and starts a DownloadTask, which streams the OkHttp response into the
 * external downloads folder and posts TaskRecord progress events over EventBus. onDownloadEvent,
 * on the main thread, relays each event under progressSessionKey. At 100 percent it stores the
 * completion flag, launches the installer and queues a handler message that swaps notification 0
 * for a tappable install notification. A connectivity receiver cancels the call when the network
 * drops and reruns the same task when it returns, unless the completion flag is already set.
 */
package com.qb.battery.module.upgrade

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews
import androidx.core.content.FileProvider
import app.ad.entity.AppVersionEntity
import app.clean.CleanManager
import app.model.TaskRecord
import app.ui.showToast
import app.util.AppUtils
import app.util.Logger
import app.util.NetworkChecker
import app.util.ResourceUtil
import app.util.TimeFormat
import com.qb.battery.App
import com.qb.battery.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.net.URLDecoder

/**
 * Fields are read and written on the main thread, except downloadedBytes and totalBytes, which
 * belong to the OkHttp callback thread; notification id 0 is shared by the progress, cancel and
 * completion paths.
 */
class NotificationService : Service() {

    /**
     * Set to the service itself in onCreate; every !! on it relies on onCreate having run, which
     * the service lifecycle ensures before onStartCommand or any receiver callback.
     */
    var context: Context? = null
    private var notificationManager: NotificationManager? = null
    var notification: Notification? = null
    /**
     * Set only in onStartCommand when storage is mounted; the install helpers and the reset
     * message read it.
     */
    private var filePath: String? = null
    /**
     * Built as "<version>.apk" in onStartCommand and read by DownloadTask when it runs, so it must
     * be set before the thread starts.
     */
    private var fileName: String? = null
    private var downloadTask: DownloadTask? = null
    private var updateInfo: AppVersionEntity? = null
    /**
     * Set when connectivity is lost; a reconnect restarts the task only while this is true.
     */
    private var waitingForNetwork = false

    var connectivityFilter: IntentFilter? = null

    override fun onCreate() {
        super.onCreate()
        // Must be registered before any download starts, or the task's progress events would reach
        // no subscriber here and install would never trigger.
        EventBus.getDefault().register(this)
        context = this
        connectivityFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, connectivityFilter)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(networkReceiver)
        // The handler lives on the main looper, so this delayed message still clears notification
        // 0 after the service is gone; it does nothing if notificationManager was never fetched.
        handler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFY, 600)
        super.onDestroy()
    }

    /**
     * 判断网络状况
     */
    var networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only a transition from lost to connected restarts the download; repeated connected
        // broadcasts leave waitingForNetwork false and do nothing.
        override fun onReceive(context: Context, intent: Intent) {
            if (NetworkChecker.isConnected()) {
                if (waitingForNetwork) {
                    waitingForNetwork = false
                    // The flag is reread so that a download that already reached 100 percent is
                    // not fetched again.
                    val settings = context.getSharedPreferences("sugarBean", Context.MODE_PRIVATE)
                    val downloadCompleteFlag =
                        settings.getBoolean(context.resources.getString(R.string.download_complete_flag),
                            false)

                    Log.i("", "是否下载完整：$downloadCompleteFlag")

                    if (!downloadCompleteFlag) {
                        // Reuses the same DownloadTask, whose run reopens the file without append,
                        // so the download starts over from byte zero. If no task was ever created,
                        // the Thread gets a null Runnable and does nothing.
                        Thread(downloadTask).start()
                    }
                }
            } else {
                waitingForNetwork = true
                // Cancelling the call ends in onFailure or in the read loop's catch, both of which
                // post message -1, so the failure toast appears; notification 0 is cleared 1.5 s
                // later.
                downloadTask?.cancelDownload()
                handler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFY, 1500)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        // Requires API 26; both callers guard it with an SDK_INT check.
        val channel = NotificationChannel(channelId, channelName, importance)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    private fun installApkFromUri(apkFilePath: String?) {
        val file = File(apkFilePath)
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setDataAndType(Uri.parse("file://$file"), "application/vnd.android.package-archive")
        context!!.startActivity(intent)
    }

    private fun installApkFromProvider(apkFilePath: String?) {
        val file = File(apkFilePath)
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val uri = FileProvider.getUriForFile(context!!,
            context!!.packageName + ".fileprovider",
            file)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context!!.startActivity(intent)
    }

    /**
     * 使用handler控制UI的更新
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread constructing the service, the
        // main thread, so every message, including the delayed ones, runs there.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 更新进度
                MSG_PROGRESS -> {
                    val i = msg.data.getInt("result")
                    val fileTotalSize = msg.data.getInt("fileTotalSize")
                    val forcedUpgrade = updateInfo?.isForcedUpgrade!!
                    if (forcedUpgrade) {
                        val event = TaskRecord(TaskRecord.progressSessionKey)
                        event.taskId = i
                        EventBus.getDefault().post(event)
                    } else {
                        val packageName = context!!.packageName
                        val contentView = RemoteViews(packageName, R.layout.notification_version)
                        notification!!.contentView = contentView
                        // 修改进度条
                        contentView.setTextViewText(R.id.n_process_per, "$i%")

                        contentView.setProgressBar(R.id.n_progress, 100, i, false)

                        contentView.setTextViewText(R.id.n_time, TimeFormat.currentTime)

                        var formatSize = AppUtils.formatSize(fileTotalSize.toLong())
                        if (formatSize == null) {
                            formatSize = ""
                        }
                        if (!TextUtils.isEmpty(formatSize)) {
                            val size = formatSize.substring(0, formatSize.length - 2)
                            var totalPercent = size.toDouble() * i.toDouble() / 100.0
                            val scale = BigDecimal(totalPercent).setScale(1, BigDecimal.ROUND_HALF_UP)
                            totalPercent = scale.toDouble()
                            contentView.setTextViewText(R.id.n_process_per_total, "${totalPercent}M/$formatSize")
                        }

                        notificationManager?.notify(0, notification)
                    }

                    if (i == 100) {
                        ResourceUtil.getString(R.string.update_download_complete).showToast()
                        val settings = context!!.getSharedPreferences("sugarBean", Context.MODE_PRIVATE)
                        val editor = settings.edit()
                        editor.putBoolean(context!!.resources.getString(R.string.download_complete_flag), true)
                        editor.commit()
                        if (SDK_INT >= Build.VERSION_CODES.N) installApkFromProvider(filePath)
                        else installApkFromUri(filePath)
                        // 稍后将通知替换为下载完成的通知
                        sendEmptyMessageDelayed(MSG_RESET_NOTIFY, 500)
                    }
                }
                // 下载失败
                -1 -> ResourceUtil.getString(R.string.update_download_failed).showToast()
                // 取消通知
                MSG_CANCEL_NOTIFY -> {
                    // notificationManager stays null until showDownloadNotification or a completed
                    // download fetches it; with none there is nothing to cancel.
                    if (notificationManager != null) {
                        notificationManager?.cancel(0)
                    }
                }

                MSG_RESET_NOTIFY -> {
                    // notification is only non-null after showDownloadNotification ran, so without
                    // a progress notification no completion notification is posted.
                    if (notification == null) {
                        return
                    }
                    notification!!.flags = Notification.FLAG_AUTO_CANCEL
                    notification!!.contentView = null

                    // When the APK is missing, createInstallIntent returns null and a bare Intent
                    // carrying only the path as an extra is used instead.
                    val installApkIntent = createInstallIntent(filePath) ?: Intent().apply {
                        putExtra("apkFilePath", filePath)
                    }

                    // Request code 0 with FLAG_UPDATE_CURRENT makes each reset overwrite the same
                    // PendingIntent's extras.
                    val contentIntent = PendingIntent.getActivity(context,
                        0,
                        installApkIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT)
                    // From API 26 a notification needs a channel, so "update" is created before
                    // building; older releases use the deprecated constructor with ticker text.
                    if (SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel("update", "update", NotificationManager.IMPORTANCE_HIGH)
                        notification = Notification.Builder(context, "update")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(resources.getString(R.string.app_name) + "已下载完成")
                            .setWhen(System.currentTimeMillis()).build()
                    } else {
                        val tickerText = resources.getString(R.string.app_name) + "已下载完成"
                        notification = Notification(R.mipmap.ic_launcher, tickerText, System.currentTimeMillis())
                    }
                    notification!!.contentIntent = contentIntent

                    // Posting under id 0 replaces the progress notification that uses the same id.
                    notificationManager?.let {
                        it.notify(0, notification)
                    }
                }
            }
        }
    }

    /**
     * 读取保存的版本信息，满足条件时开始下载
     */
    override fun onStartCommand(data: Intent?, flags: Int, startId: Int): Int {
        // Missing preference keys fall back to empty strings or false, so an empty downloadUrl
        // gives a task that creates an empty file and never sends a request.
        val sharedPreferences = context!!.getSharedPreferences("sugarBean", Context.MODE_PRIVATE)
        val downloadCompleteFlag = sharedPreferences.getBoolean(context!!.getString(R.string.download_complete_flag), false)

        val version = sharedPreferences.getString("versionName_v", "") ?: ""
        val log = sharedPreferences.getString("updateLog_v", "") ?: ""
        val downloadUrl = sharedPreferences.getString("downloadUrl_v", "") ?: ""
        val forcedUpgrade = sharedPreferences.getBoolean("updateInstall_v", false)
        val size = sharedPreferences.getString("size_v", "") ?: ""
        updateInfo = AppVersionEntity(size, log, downloadUrl, version, false, forcedUpgrade)

        val path: String? = App.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path
        // For example, a stored version of 2.1.0 gives "2.1.0.apk", and an empty version gives
        // ".apk".
        fileName = "${updateInfo?.version}.apk"

        val file = File(path, fileName)

        // A download starts only when connected and either the flag is false or the file is gone;
        // with the flag true but the APK deleted it is fetched again. Nothing here stops the
        // service.
        if ((!downloadCompleteFlag || !file.exists()) && NetworkChecker.isConnected()) {
            // Only fills CleanManager.latestVersion when it is empty, so an entity already stored
            // there is kept.
            if (CleanManager.latestVersion == null) {
                CleanManager.latestVersion = updateInfo
            }

            // Launched before the storage check, so the activity opens even when the download
            // cannot start; NEW_TASK is required to start an activity from a service.
            val translucentIntent = Intent(this, TranslucentActivity::class.java)
            translucentIntent.putExtra("forceUpdate", updateInfo?.isForcedUpgrade)
            translucentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(translucentIntent)

            val sdpath = Environment.getExternalStorageState()
            // If storage is not mounted, only the failure toast is shown and no task exists, so a
            // later reconnect has nothing to restart.
            if (sdpath == Environment.MEDIA_MOUNTED) {

                val dir = File(path)
                // 如果目录不存在，创建这个目录
                if (!dir.exists()) dir.mkdirs()

                // 创建文件保存路径
                filePath = file.path

                //开始下载新的版本
                downloadTask = DownloadTask(updateInfo?.downloadUrl, dir)
                // The task is kept in downloadTask so the network receiver can cancel and rerun
                // it.
                Thread(downloadTask).start()

                val settings = context!!.getSharedPreferences("sugarBean", Context.MODE_PRIVATE)
                val editor = settings.edit()
                // The flag marks the APK as incomplete until onDownloadEvent sees 100 percent; the
                // receiver and the next onStartCommand both read it.
                editor.putBoolean(context!!.getString(R.string.download_complete_flag), false)
                editor.commit()
            } else {
                ResourceUtil.getString(R.string.update_download_failed).showToast()
            }
        }
        return super.onStartCommand(data, flags, startId)
    }

    /**
     * 创建安装apk的intent
     *
     * @param apkFilePath 文件路径
     * @return intent
     */
    fun createInstallIntent(apkFilePath: String?): Intent? {
        // Builds the same intent the install helpers launch but returns it for a PendingIntent;
        // null when the file does not exist.
        val file = File(apkFilePath)
        if (!file.exists()) {
            return null
        }
        return if (SDK_INT >= Build.VERSION_CODES.N) {
            Intent(Intent.ACTION_VIEW).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val uri = FileProvider.getUriForFile(context!!,
                    context!!.packageName + ".fileprovider",
                    file)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(uri, "application/vnd.android.package-archive")
            }
        } else {
            Intent(Intent.ACTION_VIEW).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                setDataAndType(Uri.parse("file://$file"), "application/vnd.android.package-archive")
            }
        }
    }

    /**
     * 下载任务
     */
    inner class DownloadTask : Runnable {
        /**
         * Stays null when the given URL is empty, in which case run only creates the file.
         */
        private var url: String? = null
        private var downloadCall: Call? = null
        /**
         * Both counters are reset on each response, so a rerun task counts from zero again.
         */
        private var downloadedBytes: Long = 0
        private var totalBytes: Long = 0
        private val saveDir: File

        constructor(downloadUrl: String?, saveDir: File) {
            if (!android.text.TextUtils.isEmpty(downloadUrl)) {
                // The URL is percent-decoded before use, e.g. %2F becomes /.
                this.url = URLDecoder.decode(downloadUrl)
            }
            this.saveDir = saveDir
        }

        fun cancelDownload() {
            // Cancels the call in flight; the next run replaces downloadCall with a new one.
            downloadCall?.cancel()
        }

        override fun run() {
            if (!saveDir.exists()) {
                saveDir.mkdirs()
            }

            // Uses the service's current fileName, which must match the name onStartCommand used
            // for filePath, or install will look for a different file.
            val file = File(saveDir, fileName)
            if (!file.exists()) {
                try {
                    // A failure to create the file is only printed; the FileOutputStream below
                    // opens the path again.
                    file.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            if (!android.text.TextUtils.isEmpty(url)) {
                val client = OkHttpClient()
                // enqueue returns at once and the callbacks run on OkHttp's dispatcher thread, so
                // the Thread running this ends quickly; downloadCall is kept for cancelDownload.
                client.newCall(Request.Builder().url(url!!).build()).also { downloadCall = it }.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Logger.debug(e.message)
                        handler.sendMessage(handler.obtainMessage(-1))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A non-2xx status closes the response and reports failure through handler
                        // message -1.
                        if (!response.isSuccessful) {
                            response.close()
                            handler.sendMessage(handler.obtainMessage(-1))
                            return
                        }
                        val body: ResponseBody = response.body!!
                        totalBytes = body.contentLength()
                        downloadedBytes = 0
                        val inputStream = body.byteStream()

                        var fileOutputStream: FileOutputStream? = null

                        try {
                            // Opening without append truncates any earlier partial file.
                            fileOutputStream = FileOutputStream(file.absolutePath)
                            val bytes = ByteArray(2048)
                            var length: Int
                            while (true) {
                                length = inputStream.read(bytes)
                                if (length == -1) break
                                downloadedBytes += length.toLong()
                                fileOutputStream.write(bytes, 0, length)

                                // Without a content length (-1) the percent stays 0 until the end.
                                val percent = if (totalBytes < 0) 0
                                    else ((downloadedBytes.toFloat() / totalBytes.toFloat()) * 100).toInt()

                                // One event per chunk of up to 2048 bytes: progress is the
                                // percent, e.g. 1,000,000 of 4,000,000 bytes gives 25, and state
                                // carries the total size. With a known length, only the last chunk
                                // reaches exactly 100.
                                val event = TaskRecord(TaskRecord.downloadSessionKey)
                                event.progress = percent
                                event.state = totalBytes.toInt()
                                EventBus.getDefault().post(event)
                            }
                            // With no content length this closing event reports 100, with the byte
                            // count as state, and that is what triggers install.
                            if (totalBytes < 0) {
                                val event = TaskRecord(TaskRecord.downloadSessionKey)
                                event.progress = 100
                                event.state = downloadedBytes.toInt()
                                EventBus.getDefault().post(event)
                            }
                        } catch (e: Exception) {
                            // Any read or write error, including one caused by a cancelled call,
                            // reports failure through message -1.
                            handler?.sendMessage(handler.obtainMessage(-1))
                            android.util.Log.e("", "Get下载异常")
                        } finally {
                            // Both streams are closed even after a failure; errors while closing
                            // are only printed.
                            try {
                                fileOutputStream?.close()
                                inputStream.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            android.util.Log.e("", "流关闭")
                        }
                    }
                })
            }
        }
    }

    /**
     * 下载完成后安装
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(update: TaskRecord) {
        // Runs on the main thread through ThreadMode.MAIN, although the events come from the
        // OkHttp thread. This service also receives the progressSessionKey events it reposts, but
        // the when ignores them, so there is no loop.
        when (update.value) {
            TaskRecord.downloadSessionKey -> {
                val progress = update.progress
                Logger.debug(progress.toString())
                val state = update.state

                // Relays the percent as taskId and the size as state to other subscribers.
                val event = TaskRecord(TaskRecord.progressSessionKey)
                event.taskId = progress
                event.state = state
                EventBus.getDefault().post(event)

                if (progress == 100) {
                    // Fetches the manager if showDownloadNotification never did, so this cancel
                    // and the later reset can reach notification 0.
                    if (notificationManager == null) notificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager?.cancel(0)
                    ResourceUtil.getString(R.string.update_download_complete).showToast()
                    val settings = context!!.getSharedPreferences("sugarBean", Context.MODE_PRIVATE)
                    val editor = settings.edit()
                    // Setting the flag stops the network receiver from rerunning a finished
                    // download and lets onStartCommand skip an APK that is already present.
                    editor.putBoolean(context!!.resources.getString(R.string.download_complete_flag), true)
                    editor.commit()

                    if (SDK_INT >= Build.VERSION_CODES.N) installApkFromProvider(filePath)
                    else installApkFromUri(filePath)

                    // 稍后将通知替换为下载完成的通知
                    handler.sendEmptyMessageDelayed(MSG_RESET_NOTIFY, 500)
                }
            }
        }
    }

    /**
     * 显示下载中的通知
     */
    fun showDownloadNotification() {
        // Posts notification 0 with the notification_version layout and prepares the notification
        // object that the reset message later needs.
        val tickerText = resources.getString(R.string.app_name) + "下载中..."

        if (SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("update", "update", NotificationManager.IMPORTANCE_LOW)
            notification = Notification.Builder(context, "update").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(tickerText).setWhen(System.currentTimeMillis()).build()
        } else notification = Notification(R.mipmap.ic_launcher, tickerText, System.currentTimeMillis())
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val contentView = RemoteViews(packageName, R.layout.notification_version)
        notification!!.contentView = contentView
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Using the current time as the request code gives each call its own PendingIntent instead
        // of updating an earlier one.
        val contentIntent = PendingIntent.getActivity(this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
        notification!!.contentIntent = contentIntent
        val manager = notificationManager
        manager?.notify(0, notification)
    }

    /**
     * Only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * 下载的状态消息
     */
    companion object {
        /**
         * 下载状态
         */
        private const val MSG_DEFAULT = 0
        private const val MSG_STATUS = 1
        /**
         * Failure is sent with the literal what value -1, which these codes must not reuse.
         */
        private const val MSG_PROGRESS = 3
        private const val MSG_CANCEL_NOTIFY = 4
        private const val MSG_RESET_NOTIFY = 5
    }
}
