/*
 * Shows the result page after a phone boost, clean, power saving, cooling or power check. The page
 * is chosen by the "result_act" extra that createIntent puts in the intent. For each route,
 * initViewFlow logs a page event, sets the toolbar title, and fills the title and description text
 * views. When "result_fg_need_show_value" is true, those texts show figures stored in AppPrefs,
 * with part of the title drawn in a highlight colour; otherwise they show fixed "already done"
 * texts. It then adds a ResultFragment configured from more intent flags, and shows or hides the
 * video block according to a module switch in the app config.
 */
package com.qb.battery.module.result

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConfig
import app.util.AppPrefs
import app.util.AppUtils
import app.util.BatteryInfo
import app.util.DeviceUtils
import app.util.EventTracker
import app.util.ResourceUtil
import app.util.SpannableHelper
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : BasicActivity() {

    companion object IntentFactory {
        /**
         * Intents from here carry no "result_fg_*" extras, so the value, interest-ad and preload
         * flags all read as false on this page.
         */
        fun createIntent(context: Context?, resultAct: Int, fromNotification: Boolean): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            // Using the current time as the action makes each intent differ under
            // Intent.filterEquals, so PendingIntents built from them are not merged with earlier
            // ones.
            intent.setAction(System.currentTimeMillis().toString())
            intent.putExtra(AppConfig.fromNotification, fromNotification)
            intent.putExtra("result_act", resultAct)
            // CLEAR_TOP brings an existing ResultActivity forward and closes the activities above
            // it, rather than stacking a copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }

    private var fromNotification = false
    private var recyclerView: RecyclerView? = null

    override fun getLayout(): Int {
        return R.layout.activity_result
    }

    override fun initViewFlow() {
        // Assigned in each branch that highlights text, just before use.
        var highlightColor: Int
        fromNotification = intent.getBooleanExtra(AppConfig.fromNotification, false)
        // An unknown route, including the default 0, matches no branch: the texts keep their
        // layout defaults, but the fragment and the video block are still set up.
        val router = intent.getIntExtra("result_act", 0)
        val needShowValue = intent.getBooleanExtra("result_fg_need_show_value", false)
        when (router) {
            AppConfig.RESULT_PHONE_BOOST -> {
                EventTracker.onEvent("speed_page")
                setToolbar(ResourceUtil.getString(R.string.result_phone_boost_title_text))
                if (needShowValue) {
                    val boostPercent = AppPrefs.phoneBoostUpPercent
                    val target = String.format(
                        ResourceUtil.getString(R.string.result_phone_boost_hint_text),
                        boostPercent
                    )
                    highlightColor = ContextCompat.getColor(this, R.color.color_ffe853)
                    // Highlights from index 7 to the end. This depends on the formatted hint
                    // having at least 7 characters before the value.
                    val spannable = SpannableHelper.highlight(target, 7, target.length, highlightColor)
                    tvFunTitle.setText(spannable)
                    val savedSize = AppPrefs.phoneBoostCleanAppSize
                    val desc = String.format(ResourceUtil.getString(R.string.result_phone_boost_desc_text), savedSize)
                    tvFunDesc.setText(desc)
                } else {
                    tvFunTitle.setText(ResourceUtil.getString(R.string.result_phone_boost_already_text))
                    tvFunDesc.setText(ResourceUtil.getString(R.string.result_already_clean_desc_text))
                }
            }

            AppConfig.RESULT_PHONE_CLEAN -> {
                EventTracker.onEvent("clean_page")
                setToolbar(ResourceUtil.getString(R.string.result_phone_clean_title_text))
                if (needShowValue) {
                    val size = AppUtils.formatFileSize(AppPrefs.currentPhoneCleanSize)
                    val hint = String.format(ResourceUtil.getString(R.string.result_phone_clean_hint_text), size)
                    highlightColor = ContextCompat.getColor(this, R.color.color_ffe853)
                    // The span covers the first size.length characters, which matches the value
                    // only when the hint string begins with the formatted size.
                    val spannable = SpannableHelper.highlight(hint, 0, size.length, highlightColor)
                    tvFunTitle.setText(spannable)
                    val percent = AppPrefs.totalCleanRubbishPercent
                    // Example: 12.3456 becomes "12.35" and then "12.35%"; %.2f follows the default
                    // locale, so the decimal mark can be a comma.
                    val percentStr = String.format("%.2f", percent)
                    val targetPercent = "$percentStr%"
                    val desc =
                        String.format(ResourceUtil.getString(R.string.result_phone_clean_desc_text), targetPercent)
                    tvFunDesc.setText(desc)
                } else {
                    tvFunTitle.setText(ResourceUtil.getString(R.string.result_phone_clean_already_text))
                    tvFunDesc.setText(ResourceUtil.getString(R.string.result_already_clean_desc_text))
                }
            }

            AppConfig.RESULT_POWER_SAVING -> {
                EventTracker.onEvent("saving_page")
                setToolbar(ResourceUtil.getString(R.string.result_battery_clean_title_text))
                val title: CharSequence
                if (needShowValue) {
                    val hint = String.format(
                        ResourceUtil.getString(R.string.result_battery_clean_hint_text),
                        AppPrefs.saveBatteryMoreTime
                    )
                    highlightColor = ContextCompat.getColor(this, R.color.color_ffe853)
                    // Highlights from character 6 to the end of the formatted hint, which depends
                    // on the saved-time value appearing at or after that index.
                    title = SpannableHelper.highlight(
                        hint,
                        6,
                        hint.length,
                        highlightColor
                    )
                } else {
                    title = ResourceUtil.getString(R.string.result_battery_clean_already_text)
                }
                tvFunTitle.setText(title)
                tvFunDesc.setText(ResourceUtil.getString(R.string.result_battery_clean_desc_text))
            }

            AppConfig.RESULT_COOLING -> {
                EventTracker.onEvent("battery_cooling_page")
                setToolbar(ResourceUtil.getString(R.string.result_battery_cooling_title_text))
                if (needShowValue) {
                    tvFunTitle.setText(ResourceUtil.getString(R.string.result_battery_cooling_hint_text))
                    tvFunDesc.setText(ResourceUtil.getString(R.string.result_battery_cooling_desc_text))
                } else {
                    tvFunTitle.setText(ResourceUtil.getString(R.string.result_battery_cooling_already_text))
                    tvFunDesc.setText(ResourceUtil.getString(R.string.result_already_clean_desc_text))
                }
            }

            AppConfig.RESULT_POWER_CHECK -> {
                EventTracker.onEvent("power_testing_page")
                setToolbar(ResourceUtil.getString(R.string.result_check_power_consumption_title_text))
                tvFunTitle.setText(ResourceUtil.getString(R.string.result_check_power_consumption_hint_text))
                // Passes the battery's remaining hours and minutes as strings to SpannableHelper;
                // the description itself is set to a fixed text.
                SpannableHelper.setValues(
                    BatteryInfo.remainingHours.toString() + "",
                    BatteryInfo.remainingMinutes.toString() + ""
                )
                tvFunDesc.setText(ResourceUtil.getString(R.string.result_already_clean_desc_text))
            }
        }
        addResultFragment()
        showVideoEntry()
    }

    private fun addResultFragment() {
        // Reads the route again from the intent rather than reusing initViewFlow's local value.
        val router = intent.getIntExtra("result_act", 0)
        val needShowInterestAds =
            intent.getBooleanExtra("result_fg_need_interest", false)
        val needPreLoadAds =
            intent.getBooleanExtra("result_fg_need_pre_load_ad", false)
        // The fragment gets an empty first argument, the route, both ad flags, and true as its
        // last argument.
        val fragment = ResultFragment.newInstance("", router, needShowInterestAds, needPreLoadAds, true)
        supportFragmentManager
            .beginTransaction()
            .add(R.id.flContainer, fragment)
            .commitAllowingStateLoss()
    }

    private fun closePage() {
        // When opened from a notification, the page is left through DeviceUtils.goToMain instead
        // of simply finishing.
        if (fromNotification) {
            DeviceUtils.goToMain(this)
        } else {
            finish()
        }
    }

    // The video list block is shown only when the "video_list" module switch is "1"
    private fun showVideoEntry() {
        // Reads the "video_list" entry of the "moduleSwitch" config through AppUtils.getJsonValue.
        val videoSwitch = AppUtils.getJsonValue("moduleSwitch", "video_list")
        // Any value other than "1", including null or empty, hides the block.
        if (!TextUtils.isEmpty(videoSwitch) && "1" == videoSwitch) {
            llResultKsVideo.visibility = View.VISIBLE
            loadVideoList()
        } else {
            llResultKsVideo.visibility = View.GONE
        }
    }

    private fun loadVideoList() {}
}
