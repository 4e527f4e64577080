/*
 * Decides whether to offer an app update and shows the update dialog. A caller gets the shared
 * instance from provide(), which also stores the context that every later step uses. It then calls
 * checkUpdate() with the fetched version, and checkUpdate() loads preferences before handing off
 * to handleVersion(). handleVersion() saves the version details, sets the update flag and, unless
 * a dialog is already showing, calls checkAndShowDialog(). The dialog's buttons either record a
 * dismissal, install a fully downloaded APK, or start the download service.
 */
package app.update

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.ad.entity.AppVersionEntity
import app.clean.CleanManager
import app.ui.dp
import app.ui.showToast
import app.util.ResourceUtil
import app.util.ShapeFactory
import com.qb.battery.R
import com.qb.battery.App
import com.qb.battery.module.upgrade.NotificationService
import java.io.File

class AppUpdateManager {

    /**
     * Holds the single instance and the last context passed in; provide() replaces the stored
     * context on every call, so dialogs and intents use the most recent one.
     */
    companion object InstanceProvider {

        private var appContext: Context? = null
        private var instance: AppUpdateManager? = null

        /**
         * Process-wide flag that handleVersion() sets when an enabled version arrives; other code
         * reads it through hasUpdate().
         */
        private var hasUpdate = false // 更新标志

        fun provide(ctx: Context): AppUpdateManager? {
            if (instance == null) {
                instance = AppUpdateManager()
            }
            appContext = ctx
            return instance
        }

        fun hasUpdate(): Boolean {
            return hasUpdate
        }

        fun setUpdate(flag: Boolean) {
            hasUpdate = flag
        }

    }

    /**
     * Set by checkUpdate(); every preference read or write below needs checkUpdate() to have run
     * first, or the !! on prefs throws.
     */
    private var prefs: SharedPreferences? = null
    /**
     * True when the check came from the main page; it lets a dismissed version stay silent and
     * suppresses the "already latest" toast.
     */
    private var mainPage = false
    /**
     * Kept so a new dialog can dismiss the old one, and so handleVersion() can skip showing a
     * second dialog while one is visible.
     */
    var dialog: Dialog? = null

    @SuppressLint("NewApi")
    private fun showUpdateDialog() {
        //如果有dialog正在显示，先关闭
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        val context = appContext!!
        val inflater = LayoutInflater.from(context)
        val contentView = inflater.inflate(R.layout.dialog_download, null)
        val dialog = Dialog(context, R.style.TransparentDialog)
        this.dialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window!!
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.setAttributes(lp)

        val view = contentView.findViewById<View>(R.id.view_bottom)!!
        // The radius is dp times 8 truncated to Int, for example 24 px when dp is 3; only the last
        // four entries of the radius array carry it, while the first four are zero.
        val cornersPx = (dp * 8).toInt()
        val shape = ShapeFactory.createDrawable(context,
            ShapeFactory.Shape.RECTANGLE,
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.white),
            0f, floatArrayOf(0f, 0f, 0f, 0f, cornersPx.toFloat(),
                cornersPx.toFloat(),cornersPx.toFloat(),cornersPx.toFloat()))
        view.background = shape

        val progressLayout = contentView.findViewById<LinearLayout>(R.id.ll_progress)!!
        val bottomLayout = contentView.findViewById<LinearLayout>(R.id.ll_bottom)!!
        val updateCancelTextView = contentView.findViewById<TextView>(R.id.tv_update_cancel)!!
        val updateTextView = contentView.findViewById<TextView>(R.id.tv_update)!!
        // The dialog opens showing the button row, with the progress row hidden.
        bottomLayout.visibility = View.VISIBLE
        progressLayout.visibility = View.GONE


        //版本号
        val version_TextView = contentView.findViewById<TextView>(R.id.tv_version)!!
        //更新描述
        val desc_TextView = contentView.findViewById<TextView>(R.id.tv_desc)!!
        //显示版本号
        version_TextView.text = "V" + CleanManager.latestVersion?.version

        //显示描述文字
        desc_TextView.text = Html.fromHtml(
            CleanManager.latestVersion?.remark!!.replace(
                "\n", "<br>"
            )
        )


        //是否强更
        if (CleanManager.latestVersion?.isForcedUpgrade!!) {
            // A forced upgrade hides the cancel button and blocks back presses and outside taps,
            // so the dialog can only close through the update button.
            updateCancelTextView.visibility = View.GONE
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        } else {
            dialog.setCanceledOnTouchOutside(true)
        }

        //取消按钮
        updateCancelTextView.setOnClickListener(object : View.OnClickListener {
            // A dismissal from the main page saves this version under the versionName key;
            // checkAndShowDialog() compares against that key to stay quiet about this version on
            // later main-page checks.
            override fun onClick(v: View) {
                this@AppUpdateManager.dialog!!.dismiss()
                //程序中提醒，不再提醒版本号保存
                if (mainPage) {
                    val editor = prefs?.edit()!!
                    val version_key =
                        appContext!!.resources.getString(R.string.versionName)
                    editor.putString(version_key, CleanManager.latestVersion?.version)
                    editor.commit()
                }
            }
        })

        //现在更新按钮
        updateTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog closes before either the install path or the download path runs.
                this@AppUpdateManager.dialog!!.dismiss()
                //强更标志必须存在
                CleanManager.latestVersion?.isForcedUpgrade!!
                //文件存储同一路径
                val path = App.instance
                    .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                // The APK name comes from the version string, for example version "2.1.0" gives
                // "2.1.0.apk" in the app's external downloads directory.
                val file = File(path?.path, "${CleanManager.latestVersion?.version}.apk")
                val isDownloadComplete = prefs?.getBoolean(
                    appContext!!.resources.getString(R.string.download_complete_flag),
                    false
                )!!
                Log.i("", "是否下载完整：" + isDownloadComplete + " 文件是否存在：" + file.exists())
                // Installs only when the file exists and the completion flag is set; if either is
                // false, the download service starts instead.
                if (file.exists() && isDownloadComplete) { //如果已经加载完，直接安装
                    // From Android N onward ACTION_VIEW is used, and older releases use
                    // ACTION_INSTALL_PACKAGE; both pass a FileProvider content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        startViewApk(file.absolutePath)
                    } else {
                        startInstallPackage(file.absolutePath)
                    }
                    //强更
                    if (CleanManager.latestVersion?.isForcedUpgrade!!) {
                        // For a forced upgrade the process exits right after the installer is
                        // launched, so the old version does not keep running.
                        System.exit(0)
                    }
                } else {
                    //文件不存在或未下载完整，启动下载服务
                    val intent =
                        Intent(appContext, NotificationService::class.java)
                    appContext!!.startService(intent)
                }

            }
        })
        try {
            // If show() throws, the exception is printed and no dialog appears.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 处理版本信息, 用于区分是自动更新还是手动更新
     */
    private fun handleVersion(
        versionBean: AppVersionEntity?
    ) {

        // Only an entity whose isEnabled is true counts as an update; a null or disabled entity
        // takes the else branch.
        if (versionBean?.isEnabled == true) {
            hasUpdate = true
            CleanManager.latestVersion = versionBean
            if (CleanManager.latestVersion != null) {
                //保存更新信息
                val editor = prefs?.edit()!!
                // Stores the version fields under fixed keys; isForcedUpgrade must be non-null
                // here, or the !! throws before commit.
                editor.putString("versionName_v", CleanManager.latestVersion?.version)
                editor.putString("updateLog_v", CleanManager.latestVersion?.remark)
                editor.putString("downloadUrl_v", CleanManager.latestVersion?.downloadUrl)
                editor.putBoolean("updateInstall_v", CleanManager.latestVersion?.isForcedUpgrade!!)
                editor.putString("size_v", CleanManager.latestVersion?.size)

                editor.commit()

                //还是需要做提示//如果有dialog正在显示就不做任何处理
                if (hasUpdate && dialog?.isShowing != true) {
                    checkAndShowDialog()
                }
            }

        } else {
            //如果是手动更新,没获取到版本信息,提示已是最新版本
            if (!mainPage) {
                ResourceUtil.getString(R.string.update_hint_5).showToast()
            }
        }
    }

    /**
     * 调用PackageInstaller安装未知来源的APK文件
     *
     * @param apkFilePath APK文件路径
     */
    private fun startInstallPackage(apkFilePath: String) {
        // Returns silently when the file is missing.
        val file = File(apkFilePath)
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The authority is the package name plus ".fileprovider"; it has to match a provider
        // declared for this app, or getUriForFile throws.
        val apkUri =
            FileProvider.getUriForFile(appContext!!,
                appContext!!.packageName + ".fileprovider",
                file)
        // Grants the installer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        appContext!!.startActivity(intent)
    }


    /**
     * 调起安装页
     *
     * @param apkFilePath APK文件路径
     */
    private fun startViewApk(apkFilePath: String) {
        val file = File(apkFilePath)
        if (!file.exists()) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val apkUri =
            FileProvider.getUriForFile(appContext!!,
                appContext!!.packageName + ".fileprovider",
                file)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        appContext!!.startActivity(intent)
    }

    /**
     * 检查并显示Dialog
     */

    private fun checkAndShowDialog() {

        // A missing key yields "", which never matches a version, so the dialog shows.
        val savedVersionName =
            prefs?.getString(
                appContext!!.resources.getString(R.string.versionName),
                ""
            )!!
        // Forced updates and checks not from the main page always show the dialog; only optional
        // main-page updates can be skipped. For example, if the saved version is "2.1.0" and the
        // latest is "2.1.0", the method returns; if the latest is "2.2.0", the dialog shows.
        if (CleanManager.latestVersion?.isForcedUpgrade!! || !mainPage) {
            showUpdateDialog()
        } else {
            //判断版本是否一样,如果一样,就不提示了(保存的版本和新获取的版本一样,用户忽略了更新)
            if (savedVersionName != "" && savedVersionName == CleanManager.latestVersion?.version) {
                return
            }
            showUpdateDialog()
        }
    }

    /**
     * 执行检查更新
     *
     * @param version 版本信息
     */
    fun checkUpdate(
        version: AppVersionEntity?, isMainpage: Boolean
    ) {
        // mainPage and prefs must be set before handleVersion() reads them.
        this.mainPage = isMainpage
        // Uses the context from the last provide() call; calling checkUpdate() before provide()
        // throws.
        this.prefs = appContext!!.getSharedPreferences("sugarBean", Context.MODE_PRIVATE)
        handleVersion(version)
    }
}
