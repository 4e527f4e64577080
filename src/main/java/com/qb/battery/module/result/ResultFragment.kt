/*
 * Shows a list of suggestion cards on a result screen: camera check, memory boost, power saving,
 * battery cooling and junk clean, leaving out the card for the task the screen itself follows.
 * initViewFlow reads the arguments, sets up the header views and attaches a ResultAdapter over
 * resultList, then calls loadResultItems. loadResultItems builds the cards from a remote switch,
 * stored values and staleness checks, and hands the list to the adapter. The same rebuild runs
 * again on EventBus events and from onBatteryUpdate. Tapping a card's action is handled inside the
 * adapter.
 */
package com.qb.battery.module.result

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppConfig
import app.constants.TrackEvents
import com.qb.battery.R
import com.qb.battery.module.base.BasicFragment
import com.qb.battery.module.battery.BatteryScanActivity
import com.qb.battery.module.result.adapter.ResultAdapter
import com.qb.battery.widget.ShadowLayout
import app.model.TaskIdHolder
import app.model.TaskIdValue
import app.home.entity.ResultItemEntity
import app.util.AppPrefs
import app.util.AppUtils
import app.util.BatteryInfo
import app.util.EventTracker
import app.util.ResourceUtil
import app.util.SpannableHelper
import app.util.StaleCheck
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResultFragment : BasicFragment() {
    /**
     * The adapter starts out holding this same instance. loadResultItems either appends to it or
     * replaces it, and then passes the current reference through updateList.
     */
    private var resultList: ArrayList<ResultItemEntity> = ArrayList()

    /**
     * The type of the finished task, read from TYPE_KEY, or 0 when the argument is absent. A card
     * whose routing type equals it is skipped, and RESULT_POWER_CHECK also hides the power-saving
     * card.
     */
    private var resultType: Int = 0

    private var resultAdapter: ResultAdapter? = null

    companion object {

        const val TYPE_KEY = "ARG_TYPE"

        const val EVENT_SOURCE_TITLE_KEY = "ARG_EVENT_SOURCE_TITLE"

        /**
         * Puts everything into a Bundle so the values survive fragment recreation. isFinish later
         * becomes the adapter's flag for closing the host activity after a card is tapped.
         */
        fun newInstance(
            eventSourceTitle: String?,
            type: Int,
            needInterest: Boolean,
            needPreLoadAd: Boolean,
            isFinish: Boolean,
        ): ResultFragment {
            val fragment = ResultFragment()
            val b = Bundle()
            b.putString(EVENT_SOURCE_TITLE_KEY, eventSourceTitle)
            b.putBoolean("result_fg_need_interest", needInterest)
            b.putBoolean("result_fg_need_pre_load_ad", needPreLoadAd)
            b.putBoolean("result_fg_need_finish", isFinish)
            b.putInt(TYPE_KEY, type)
            fragment.arguments = b
            return fragment
        }
    }

    override fun getLayout(): Int = R.layout.fragment_result

    override fun initViewFlow(view: View?) {
        // This calls requireView, so it must run only after the fragment's view exists.
        resultType = arguments?.getInt(TYPE_KEY) ?: 0
        val isFinishAfterRoute = arguments?.getBoolean("result_fg_need_finish", false) ?: false

        // Examination and recharge results hide both header blocks. Every other type wires the
        // examination entry to open the scan screen.
        if (resultType == AppConfig.RESULT_EXAMINATION || resultType == AppConfig.RESULT_RECHARGE) {
            requireView().findViewById<ShadowLayout>(R.id.slResultBatteryExamination)!!.visibility = View.GONE
            requireView().findViewById<ShadowLayout>(R.id.slResultAd)!!.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvExamination)!!.setOnClickListener {
                EventTracker.onEvent("detail_power_testing_click")
                mActivity!!.startActivity(
                    BatteryScanActivity.newIntent(
                        mActivity,
                        3
                    )
                )
            }
        }

        // The adapter is given the current list instance. Turning off nested scrolling stops the
        // list from scrolling on its own inside its container.
        requireView().findViewById<RecyclerView>(R.id.rvResult)!!.also {
            it.layoutManager = LinearLayoutManager(mActivity)
            resultAdapter = ResultAdapter(mActivity!!, resultList, isFinishAfterRoute)
            it.adapter = resultAdapter
            it.isNestedScrollingEnabled = false
        }

        loadResultItems()
    }

    /**
     * Because the subscription is sticky, the most recent TaskIdValue is also delivered as soon as
     * the fragment registers. This means a load that finished earlier still triggers a rebuild.
     * Only APP_LIST_LOADED causes a reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onAppListEvent(appListEvent: TaskIdValue) {
        val taskId = appListEvent.value
        if (taskId == TrackEvents.APP_LIST_LOADED) {
            loadResultItems()
        }
    }

    /**
     * Any TaskIdHolder event rebuilds the list, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMessage(et: TaskIdHolder) {
        loadResultItems()
    }

    /**
     * Rebuilds the cards in a fixed order: camera, memory, power apps, temperature, junk. A
     * non-empty list is replaced by a new one, so the adapter keeps its old reference until
     * updateList swaps it. An empty list is appended to in place.
     */
    fun loadResultItems() {
        if (resultList.isNotEmpty()) {
            resultList = ArrayList()
        }
        //检查摄像头检测是否满足条件
        val sxttpjc = AppUtils.getJsonValue(
            "moduleSwitch",
            "sxttpjc",
        ) ?: ""
        // The camera card appears only when the switch value is exactly "1". A missing value
        // becomes an empty string and hides the card.
        if (!TextUtils.isEmpty(sxttpjc) && "1" == sxttpjc) {
            val quickDetectCameraString = "一键找出偷拍摄像头"
            // Characters 4 to 6 of the fixed slogan are drawn in red.
            val desc = SpannableHelper.highlightText(
                quickDetectCameraString,
                4,
                6,
                ContextCompat.getColor(mActivity!!, R.color.color_ff2929),
            )
            resultList.add(
                ResultItemEntity(
                    R.drawable.ic_result_camera_detection,
                    desc,
                    "让针孔摄像头无处遁形",
                    "立即检测",
                    AppConfig.RESULT_CAMERA_CHECK,
                    1,
                ),
            )
        }

        //检查内存占用是否满足条件
        if (resultType != AppConfig.RESULT_PHONE_BOOST && StaleCheck.isBoostStale()) {
            var v = AppPrefs.savePhoneBoostPercent
            // A stored percentage of 0 is treated as unset and shown as 70.
            if (v == 0) {
                v = 70
            }
            // v is formatted through the percent string resource. The red run starts after the
            // four-character prefix and goes to the end, so 70 is highlighted from index 4 onward.
            val s = String.format(ResourceUtil.getString(R.string.percent_unit_text), v)
            val text = "内存占用$s"
            val desc =
                SpannableHelper.highlightText(text, 4, text.length, ContextCompat.getColor(mActivity!!, R.color.color_ff2929))
            resultList.add(
                ResultItemEntity(
                    R.drawable.ic_result_phone_boost,
                    desc,
                    "不清理将导致手机运行卡顿",
                    "立即加速",
                    AppConfig.RESULT_PHONE_BOOST,
                    0,
                ),
            )
        }

        //检查耗电应用数量是否满足条件
        if (resultType != AppConfig.RESULT_POWER_SAVING && resultType != AppConfig.RESULT_POWER_CHECK && StaleCheck.isPowerSavingStale()) {
            var v = AppPrefs.savePowerAppNum
            // A stored count of 0 is shown as 3.
            if (v == 0) {
                v = 3
            }
            val text = "已发现${v}个耗电软件"
            // The prefix is 3 characters and the suffix is 5, so an end of length minus 4 covers
            // the count plus one suffix character. For v=3 the text has length 9, giving the range
            // 3 to 5.
            val desc = SpannableHelper.highlightText(
                text,
                3,
                text.length - 4,
                ContextCompat.getColor(mActivity!!, R.color.color_ff2929),
            )
            resultList.add(
                ResultItemEntity(
                    R.drawable.ic_result_power_saving,
                    desc,
                    "手机电量消耗较快",
                    "立即省电",
                    AppConfig.RESULT_POWER_SAVING,
                    0,
                ),
            )
        }

        //检查电池温度是否满足条件
        if (resultType != AppConfig.RESULT_COOLING && StaleCheck.isCoolingStale()) {
            var v = BatteryInfo.temperature
            // A reading of exactly 0.0 is replaced with 30.2; the value is highlighted from index 4.
            if (v == 0.0) {
                v = 30.2
            }
            // Highlighting from index 4 to the end covers both the number and the degree sign, for
            // example "30.2℃".
            val text = "电池温度${v}℃"
            val desc =
                SpannableHelper.highlightText(text, 4, text.length, ContextCompat.getColor(mActivity!!, R.color.color_ff2929))
            resultList.add(
                ResultItemEntity(
                    R.drawable.ic_result_battery_cooling,
                    desc,
                    "温度过高影响手机性能",
                    "立即降温",
                    AppConfig.RESULT_COOLING,
                    0,
                ),
            )
        }

        //检查垃圾文件是否满足条件
        if (resultType != AppConfig.RESULT_PHONE_CLEAN) {
            // This card needs both a stale clean check and a positive stored size. Unlike the
            // other cards, no default value is substituted here.
            val fileSize = AppPrefs.waitPhoneCleanSize
            if (StaleCheck.isCleanStale() && fileSize > 0) {
                val text = "已发现${AppUtils.formatFileSize(fileSize)}垃圾"
                // The range skips the 3-character prefix and the 2-character suffix, so only the
                // formatted size is red.
                val desc =
                    SpannableHelper.highlightText(text, 3, text.length - 2, ContextCompat.getColor(mActivity!!, R.color.color_ff2929))
                resultList.add(
                    ResultItemEntity(
                        R.drawable.ic_result_phone_clean,
                        desc,
                        "有效节省存储空间",
                        "立即清理",
                        AppConfig.RESULT_PHONE_CLEAN,
                        0,
                    ),
                )
            }
        }
        // The adapter is null until initViewFlow creates it. If this runs earlier, the list is
        // built but not displayed.
        resultAdapter?.updateList(resultList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rebuilds only while cooling is stale, so the temperature card shows the new reading. All the
     * other cards are rebuilt as well.
     */
    fun onBatteryUpdate() {
        if (StaleCheck.isCoolingStale()) {
            loadResultItems()
        }
    }
}
