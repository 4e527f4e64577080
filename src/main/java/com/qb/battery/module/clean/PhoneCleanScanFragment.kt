/*
 * Plays a three-second scan that counts from 0 to 100 percent while an icon spins, then routes the
 * user onward. If StaleCheck reports the clean as stale, it asks the host PhoneCleanActivity for
 * the rubbish list; otherwise it opens ResultActivity for a phone clean and finishes the host. The
 * animator is kept so that onDestroyView can detach its listeners and stop it. Routing happens
 * only from the end callback, and only while the fragment is still attached.
 */
package com.qb.battery.module.clean

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.constants.AppConfig
import app.util.AnimationUtils
import app.util.ResourceUtil
import app.util.StaleCheck
import com.qb.battery.R
import com.qb.battery.module.base.BasicFragment
import com.qb.battery.module.result.ResultActivity
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.fragment_phone_clean_scan.*

class PhoneCleanScanFragment : BasicFragment() {

    // A clean due again sends the flow to the rubbish list instead of straight to the result page.
    private var showRubbishList = false
    // Held in a field so it can be stopped when the view goes away.
    private var animator: ValueAnimator? = null

    private var resultFlag: Boolean? = null
    private var scanFinished = false

    override fun getLayout() = R.layout.fragment_phone_clean_scan

    override fun initViewFlow(view: View?) {
        // Style the screen's bars with the main color
        ImmersionBar.with(mActivity!!).barColorInt(ContextCompat
                .getColor(mActivity!!, R.color.color_main)).fitsSystemWindows(true).init()
        // Checked once when the view is created, so the route is fixed before the animation
        // starts.
        if (StaleCheck.isCleanStale()) {
            showRubbishList = true
        }
        AnimationUtils.startRotateAnimation(ivScan)

        startScanAnimation()
    }

    private fun navigateNext() {
        // The host must be PhoneCleanActivity. A null host skips the call, and a host of another
        // type throws ClassCastException.
        if (showRubbishList) {
            (mActivity as PhoneCleanActivity?)?.showRubbishFragment()
        } else {
            openResultPage()
        }
    }

    private fun openResultPage() {
        val intent = Intent(mActivity, ResultActivity::class.java)
        intent.putExtra("result_act", AppConfig.RESULT_PHONE_CLEAN)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value", false)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        // Finishing the host keeps the clean flow off the back stack behind the result page.
        mActivity?.finish()
    }

    private fun startScanAnimation() {
        // Linear over 3000 ms, so at 1500 ms the label shows 50 through the percent format.
        animator = ValueAnimator.ofInt(0, 100)
        animator?.duration = 3000
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener { animation ->
            if (activity == null) return@addUpdateListener
            val value = (animation.animatedValue as Int)
            val tv: TextView = tvPhoneCleanScanProgress
            val s = String.format(ResourceUtil.getString(R.string.percent_unit_text), value)
            tv.text = s
        }
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // An end that arrives after detaching does not navigate.
                if (activity == null) return
                scanFinished = true
                navigateNext()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        animator?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the update and end callbacks once the views are destroyed; the end listener goes
        // first, so that cancelling does not move on to the next screen.
        animator?.removeAllListeners()
        animator?.cancel()
    }
}
