/*
 * Plays the cooling animation: a looping Lottie thermometer, a background gradient whose colour
 * changes are pushed to the system bars, and either a countdown of the app count passed in as
 * feverAppSize or, when that count is zero, an already-cool message. Both paths end in
 * launchResult, after 3 seconds of counting or a 2-second delay. Only the counting path saves the
 * cooling time and posts the refresh and cooling events. needShowValue is read from the intent in
 * applyGradient and forwarded to the result screen, so applyGradient must run before launchResult.
 */
package com.qb.battery.module.battery

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.constants.AppConfig
import app.constants.TrackEvents
import app.model.EventValue
import app.model.TaskIdHolder
import app.util.AppPrefs
import app.util.ResourceUtil
import com.qb.battery.R
import com.qb.battery.module.base.BasicActivity
import com.qb.battery.module.result.ResultActivity
import com.qb.battery.widget.GradientView
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus
import kotlinx.android.synthetic.main.activity_battery_cooling_anim.*

class BatteryCoolingAnimActivity : BasicActivity() {

    // Kept so onDestroy can detach and cancel the countdown.
    private var countAnimator: ValueAnimator? = null

    // Set from the launching intent in applyGradient; false until then.
    private var needShowValue = false

    // Chooses the gradient colours from needShowValue and animates them for GRADIENT_DURATION,
    // recolouring the status and navigation bars on each colour change gradientView reports.
    private fun applyGradient() {
        needShowValue = intent.getBooleanExtra("result_fg_need_show_value", false)
        var startColor: Int
        var midColor: Int
        var endColor: Int
        if (needShowValue) {
            startColor = ContextCompat.getColor(this, R.color.color_fd6f5c)
            midColor = 0
            endColor = ContextCompat.getColor(this, R.color.color_00c459)
        } else {
            // Without the flag all three colours are the same green, so the bars stay one colour.
            startColor = ContextCompat.getColor(this, R.color.color_00c459)
            midColor = startColor
            endColor = startColor
        }
        gradientView.animateColors(GRADIENT_DURATION, startColor, midColor, endColor, object : GradientView.OnColorChangeListener {
            override fun onColorChanged(newColor: Int) {
                ImmersionBar.with(this@BatteryCoolingAnimActivity)
                    .barColorInt(newColor)
                    .fitsSystemWindows(true)
                    .init()
            }
        })
    }

    override fun getLayout(): Int {
        return R.layout.activity_battery_cooling_anim
    }

    // Order matters: applyGradient sets needShowValue, which the launchResult reached through
    // startCooling reads.
    override fun initViewFlow() {
        intent.getBooleanExtra("preloadAd", false)
        // Bitmaps referenced by temperature_lottie.json are loaded from the images assets folder.
        lottieBatteryCoolingAnim.setImageAssetsFolder("images")
        lottieBatteryCoolingAnim.setAnimation("temperature_lottie.json")
        lottieBatteryCoolingAnim.repeatCount = ValueAnimator.INFINITE
        lottieBatteryCoolingAnim.playAnimation()
        applyGradient()
        startCooling()
    }

    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun startCooling() {
        // A missing extra defaults to 0, which takes the already-cool branch.
        val feverAppSize = intent.getIntExtra("feverAppSize", 0)
        if (feverAppSize > 0) {
            startCountAnimation(feverAppSize)
        } else {
            // INVISIBLE rather than GONE keeps the hidden number's layout space.
            tvTemperature.visibility = View.INVISIBLE
            tvBatteryCoolingAnimDesc.text = ResourceUtil.getString(R.string.battery_cooling_anim_already_text)
            // The message stays for 2 seconds before moving on; this path leaves the cooling time
            // and events untouched.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    launchResult()
                }
            }, 2000)
        }
    }

    // Same extras as the power-saving screen, except the type is cooling and show-value follows
    // needShowValue.
    private fun launchResult() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.putExtra("result_act", AppConfig.RESULT_COOLING)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value", needShowValue)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    private fun startCountAnimation(feverAppSize: Int) {
        tvTemperature.text = feverAppSize.toString()
        tvBatteryCoolingAnimDesc.text = ResourceUtil.getString(R.string.battery_cooling_anim_text)

        // Counts down linearly to 0 over 3 seconds.
        countAnimator = ValueAnimator.ofInt(feverAppSize, 0).apply {
            // E.g. a feverAppSize of 12 drops about 4 per second: 12 at the start, 6 near 1.5 s, 0
            // at 3 s.
            duration = 3000L
            interpolator = LinearInterpolator()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // Update ticks can arrive after finish(), so views are left alone then.
                    if (isFinishing) {
                        return
                    }
                    tvTemperature.text = animation.animatedValue.toString()
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Runs when the count reaches 0; only this path saves the cooling time and posts
                // the events before opening the result screen.
                override fun onAnimationEnd(animation: Animator) {
                    AppPrefs.batteryCoolingTime = System.currentTimeMillis()
                    EventBus.getDefault().post(EventValue(TrackEvents.REFRESH_NOTIFICATION))
                    EventBus.getDefault().post(TaskIdHolder(TrackEvents.COOLING_CHANGED))
                    launchResult()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
        countAnimator?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners go first because ValueAnimator.cancel also calls onAnimationEnd, which would
        // otherwise save the cooling time and open the result screen after destroy.
        countAnimator?.removeAllListeners()
        countAnimator?.cancel()
    }

    companion object {
        /**
         * Length passed to gradientView.animateColors.
         */
        private const val GRADIENT_DURATION = 2000
    }
}
