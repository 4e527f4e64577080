/*
 * Runs a timed scan screen: a colour gradient that also tints the system bars, a looping Lottie
 * animation and a counter that runs from 0 to 100 percent over three seconds. When the counter
 * ends, onScanComplete picks what comes next. If StaleCheck reported the boost as stale during
 * initView, it asks PhoneBoostActivity to swap in the boosting fragment. Otherwise it opens the
 * result page and finishes the host activity.
 */
package com.qb.battery.module.boost.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.airbnb.lottie.LottieDrawable
import com.qb.battery.App
import com.qb.battery.R
import com.qb.battery.module.base.BaseFragment
import com.qb.battery.module.base.BasePresenter
import com.qb.battery.module.base.BaseView
import com.qb.battery.module.result.ResultActivity
import com.qb.battery.widget.GradientView

import app.clean.CleanManager
import app.constants.AppConfig
import app.util.ResourceUtil
import app.util.StaleCheck

import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.EventBus

import kotlinx.android.synthetic.main.fragment_phone_boost_scan.*

import java.util.Random

/**
 * Phone boost scan page.
 */
class PhoneBoostScanFragment : BaseFragment<BaseView, BasePresenter<BaseView>>(), BaseView {

    /**
     * This value comes from CleanManager's scan data when that data is present, and from a random
     * fallback otherwise.
     */
    private var runningAppSize = 0

    private var progressAnimator: ValueAnimator? = null

    /**
     * This is set only in initView and read in onScanComplete to choose which page follows the
     * scan.
     */
    private var useBoostingFlow: Boolean = false
    private var resultPending: Boolean = false
    private var pendingFlag: Boolean? = null

    override fun createPresenter() = BasePresenter<BaseView>()

    override fun loadData() {
    }

    override fun showError() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun initView(rootView: View?) {
        // This must be decided before the animator starts, because onScanComplete reads it when
        // the animation ends.
        if (StaleCheck.isBoostStale()) {
            useBoostingFlow = true
            EventBus.getDefault().unregister(this)
        }

        val runningAppData = CleanManager.runningAppData

        // Without scan data, show a random count of 3 to 6 apps.
        runningAppSize = if (runningAppData != null) {
            runningAppData.mRunningAppSize
        } else {
            3 + Random().nextInt(4)
        }

        gvGradient.animateColors(
            2200, 0xFF00C459.toInt(), 0, 0xFFFD6F5C.toInt(),
            object : GradientView.OnColorChangeListener {
                override fun onColorChanged(color: Int) {
                    // Colour callbacks can arrive after the fragment has detached, and this check
                    // skips the bar tinting in that case.
                    if (activity != null) {
                        ImmersionBar.with(activity!!)
                            .barColorInt(color)
                            .fitsSystemWindows(true)
                            .init()
                    }
                }
            })

        lottiePhoneBoostScan.imageAssetsFolder = "images"
        lottiePhoneBoostScan.setAnimation("speed.json")
        lottiePhoneBoostScan.repeatCount = LottieDrawable.INFINITE
        lottiePhoneBoostScan.playAnimation()

        progressAnimator = ValueAnimator.ofInt(0, 100)
        // The animation lasts three seconds with accelerate-decelerate easing, so the percent
        // moves slowly near 0 and 100 and fastest in the middle. Because the easing is symmetric,
        // the value 50 is reached at about 1.5 s.
        progressAnimator?.duration = (3 * 1000).toLong()
        progressAnimator?.interpolator = AccelerateDecelerateInterpolator()
        progressAnimator?.addUpdateListener { animation ->
            if (activity == null) {
                return@addUpdateListener
            }

            val value = animation.animatedValue as Int
            // On each frame, the current integer is formatted into the percent_unit_text string
            // resource.
            tvPercent.text = String.format(ResourceUtil.getString(R.string.percent_unit_text), value)
        }

        progressAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // If the animator ends after the fragment has detached, this return skips both the
                // fragment swap and the result launch.
                if (activity == null) {
                    return
                }

                onScanComplete()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        progressAnimator?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the looping Lottie and the progress animator together with the view, so neither
        // keeps updating views that are gone. The end listener goes first, so that cancelling
        // does not complete the scan.
        lottiePhoneBoostScan.cancelAnimation()
        progressAnimator?.removeAllListeners()
        progressAnimator?.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun onScanComplete() {
        // Only PhoneBoostActivity provides showBoostingFragment, so a missing or different host
        // ends the flow here without any navigation.
        if ((mActivity == null) || (mActivity !is PhoneBoostActivity)) {
            return
        }

        if (useBoostingFlow) {
            (mActivity as PhoneBoostActivity).showBoostingFragment()
        } else {
            resultPending = true
            openResultPage()
        }
    }

    /**
     * Starts ResultActivity with the phone boost result type and its display extras, then finishes
     * the host so the boost page closes once the result page is shown.
     */
    private fun openResultPage() {
        val intent = Intent()

        val context: Context

        // Without an activity, the application context is used, and starting an activity from it
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (null == mActivity) {
            context = App.instance.applicationContext
            intent.setClass(context, ResultActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } else {
            context = mActivity!!
            intent.setClass(context, ResultActivity::class.java)
        }

        intent.putExtra("result_act", AppConfig.RESULT_PHONE_BOOST)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value", false)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)

        mActivity?.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_boost_scan
    }

}
