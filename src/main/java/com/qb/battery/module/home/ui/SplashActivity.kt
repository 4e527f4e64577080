/*
 * Runs the launch screen and sends the user on to MainActivity, asking for privacy consent first.
 * onCreateFollow reads the stored consent flag from AppPrefs. If consent is missing it shows the
 * privacy dialog, and agreeing records consent, starts background and Umeng analytics setup, then
 * leaves. If consent was already given it logs "start_page" and leaves at once. The SplashView
 * callbacks (showSettings, showAdConfig, showUserSession) store whatever the presenter delivers
 * into AppPrefs. The back key is consumed for the whole time the screen is shown.
 */
package com.qb.battery.module.home.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.collection.ArrayMap
import app.ad.entity.AdConfigEntity
import app.ad.entity.UserSession
import app.battery.OnAgreeListener
import app.constants.AppConfig
import app.ui.showToast
import app.update.presenter.SplashPresenter
import app.update.view.SplashView
import app.util.AppPrefs
import app.util.AppUtils
import app.util.DeviceUtils
import app.util.DialogHelper
import app.util.EventTracker
import app.util.JsonUtils
import app.util.UmengInitializer
import com.qb.battery.App
import com.qb.battery.R
import com.qb.battery.module.base.BaseActivity
import com.umeng.analytics.MobclickAgent

class SplashActivity : BaseActivity<SplashView, SplashPresenter>(), SplashView {

    private var hasAgreed = false
    private var privacyAgreed = false
    private var launchFlag = false
    private var splashDone = false
    private var paused = false

    /**
     * Calls the presenter's login only when no passport id is stored yet; showUserSession stores
     * the returned id, so later calls skip the login.
     */
    private fun fetchUserInfoIfMissing() {
        if (TextUtils.isEmpty(AppPrefs.passportId)) {
            mPresenter?.login()
        }
    }

    /**
     * The channel comes from the manifest meta-data key UMENG_CHANNEL and the device id from
     * DeviceUtils; the presenter hands its result to showAdConfig.
     */
    private fun requestAdConfig() {
        val params = ArrayMap<String, Any>()
        params["channel"] = DeviceUtils.getMetaDataString(App.instance, "UMENG_CHANNEL")
        params["version"] = "1.0.0"
        params["sdkVersion"] = "2.3.4"
        params["deviceId"] = DeviceUtils.getDeviceId(App.instance)
        params["appId"] = "YOUR_APP_ID"
        mPresenter?.loadAdConfig(params)
    }

    private fun requestAppConfig() {
        mPresenter?.loadSettings()
    }

    private fun bindUmengProfile(passportId: String) {
        MobclickAgent.onProfileSignIn(passportId)
    }

    private fun showPrivacyDialog() {
        // Order inside onAgree matters: the consent flag is saved first, so the next launch takes
        // the direct branch in onCreateFollow; analytics setup runs before the events are sent;
        // navigation comes last.
        DialogHelper.showPrivacyPolicy(this, object : OnAgreeListener {
            override fun onAgree() {
                AppPrefs.agreePrivateFlag = true
                App.instance.startBackgroundInit()
                val channelId = DeviceUtils.getMetaDataString(App.instance, "UMENG_CHANNEL")
                UmengInitializer.init(applicationContext, channelId)
                UmengInitializer.preInit(applicationContext, channelId)
                EventTracker.onEvent("start_page")
                EventTracker.onEvent("recommand_private_argee_click")
                enterMainAndFinish()
            }
        })
    }

    private fun openMainActivity() {
        val intent = Intent()
        intent.setClass(this@SplashActivity, MainActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("fromSplash", true)
        startActivity(intent)
    }

    /**
     * Finishing right after starting MainActivity removes the splash screen from the back stack,
     * so back from MainActivity does not return here.
     */
    private fun enterMainAndFinish() {
        splashDone = false
        openMainActivity()
        finish()
    }

    override fun showSettingsError(message: String?) {
        if (message != null) {
            message.showToast()
        }
    }

    override fun showSettings(settings: Map<String, String>) {
        // The settings map is stored as JSON both in preferences and in AppConfig.
        val json = JsonUtils.toJson(settings)
        AppPrefs.appConfig = json
        AppConfig.appConfigJson = json
        val bringToFront = AppUtils.getJsonValue("moduleSwitch", "chongdian")
        // A null or empty "chongdian" switch leaves the previously stored rechargeBringToFront
        // value unchanged.
        if (!TextUtils.isEmpty(bringToFront)) {
            AppPrefs.rechargeBringToFront = bringToFront ?: ""
        }
    }

    // The back key is swallowed while the splash screen is shown
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Returning true consumes both the down and the up event of the back key; every other key
        // goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun showAdConfig(config: AdConfigEntity) {
        AppPrefs.adConfig = JsonUtils.toJson(config)
    }

    override fun showUserSession(info: UserSession) {
        // Stores uid, token and creation time, then signs the uid in as the Umeng profile account.
        AppPrefs.passportId = info.uid
        AppPrefs.token = info.token
        AppPrefs.createUserTime = info.createTime
        bindUmengProfile(info.uid)
    }

    override fun showError() {}

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun setWindowFlag() {
        super.setWindowFlag()
        // requestWindowFeature only works before content is set, so this has to run before the
        // layout is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // From Android P (API 28), content draws into short-edge display cutouts and the
        // navigation bar is hidden in immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = getWindow().getAttributes()
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            getWindow().setAttributes(lp)
            val decorView = getWindow().getDecorView()
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            decorView.setSystemUiVisibility(option)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreateFollow(savedInstanceState: Bundle?) {
        // A missing extra reads as false.
        launchFlag = intent.getBooleanExtra("extra_launch_flag", false)
        AppConfig.isFirstLaunch = false
        privacyAgreed = AppPrefs.agreePrivateFlag
        if (!privacyAgreed) {
            showPrivacyDialog()
        } else {
            EventTracker.onEvent("start_page")
            enterMainAndFinish()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun createPresenter(): SplashPresenter {
        return SplashPresenter()
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
        }
    }
}
