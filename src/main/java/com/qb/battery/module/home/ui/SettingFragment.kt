/*
 * Settings screen with rows for feedback, the privacy policy, the user agreement and an update
 * check, plus a label showing the installed version name. Both agreement rows open HtmlWebActivity
 * with a title and a url extra. The update row asks the presenter for version data. showAppVersion
 * hands the returned entity to AppUpdateManager, and showMessage turns presenter messages into
 * toasts.
 */
package com.qb.battery.module.home.ui

import android.content.Intent
import android.view.View

import com.qb.battery.App
import com.qb.battery.R
import com.qb.battery.module.base.BaseFragment
import com.qb.battery.module.setting.FeedBackActivity
import com.qb.battery.module.setting.HtmlWebActivity

import app.ad.entity.AppVersionEntity
import app.update.presenter.FeedBackPresenter
import app.update.view.FeedBackView
import app.update.AppUpdateManager
import app.ui.showToast
import app.util.DeviceUtils
import app.util.PrivacyLinks
import app.util.ResourceUtil

import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment : BaseFragment<FeedBackView, FeedBackPresenter>(), FeedBackView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun loadData() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showError() {
    }

    override fun initView(view: View?) {
        clFeedBack.setOnClickListener {
            startActivity(Intent(mActivity,FeedBackActivity::class.java))
        }
        clPrivacyAgreement.setOnClickListener {
            // HtmlWebActivity receives the page through the "title" and "url" extras. The intent
            // is started only when mActivity is non-null.
            val intent = Intent(mActivity, HtmlWebActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", PrivacyLinks.getPrivacyPolicyUrl())
            mActivity?.run {
                startActivity(intent)
            }
        }
        clUserAgreement.setOnClickListener {
            val intent = Intent(mActivity, HtmlWebActivity::class.java)
            intent.putExtra("title", "用户协议")
            intent.putExtra("url", PrivacyLinks.getUserAgreementUrl())
            mActivity?.run {
                startActivity(intent)
            }
        }
        clAppUpdate.setOnClickListener {
            // The reply to this request is handled through the FeedBackView callbacks below.
            mPresenter.requestAppVersion()
        }
        // The version string resource is a format pattern filled with the version name read from
        // the application instance.
        tvAppVersion.text = String.format(
            ResourceUtil.getString(R.string.setting_app_version_text),
            DeviceUtils.getVersionName(App.instance)
        )
    }

    override fun createPresenter(): FeedBackPresenter {
        return FeedBackPresenter()
    }

    // A null message shows no toast.
    override fun showMessage(msg: String?) {
        if (msg != null) {
            msg.showToast()
        }
    }

    override fun showAppVersion(appVersionEntity: AppVersionEntity?) {
        // mActivity!! throws if the fragment has no activity. When provide returns null, no update
        // check runs.
        AppUpdateManager.provide(mActivity!!)?.run {
            checkUpdate(appVersionEntity, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var hasResumed = false
    override fun onResume() {
        super.onResume()
        if (!hasResumed) {
            hasResumed = true
        }
    }
}
