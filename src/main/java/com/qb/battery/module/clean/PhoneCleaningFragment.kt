/*
 * Plays a timed cleaning sequence for a byte count passed in by newInstance, then records the
 * result and opens the result screen. The size is read from the arguments when the view flow
 * starts. A three-second linear count-up shows a growing share of that size while the root view
 * and status bar move through four colors. When the count ends, the bottom panel slides up, and
 * when the slide ends, the clean statistics are written, refresh events are posted and the result
 * activity opens. Both animators are kept in fields so onDestroyView can strip their listeners and
 * cancel them.
 */
package com.qb.battery.module.clean

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.qb.battery.R
import com.qb.battery.module.base.BasicFragment
import com.qb.battery.module.result.ResultActivity

import com.gyf.immersionbar.ImmersionBar
import app.constants.AppConfig
import app.constants.TrackEvents
import app.model.EventValue
import app.model.TaskIdHolder
import app.clean.CleanManager
import app.util.AppPrefs
import app.util.AppUtils
import app.util.ResourceUtil
import app.ui.heightPixels

import org.greenrobot.eventbus.EventBus

import kotlin.math.abs

class PhoneCleaningFragment : BasicFragment() {


    /**
     * Byte count to show and store. It stays 0 when the arguments hold no value, and then the
     * counter shows zero for the whole run.
     */
    private var cleanSize: Long = 0
    /**
     * Also the divisor for the color fraction, so the color reaches its last shade exactly when
     * the count reaches its end.
     */
    private var maxPercent: Float = 100f  // 计数动画的终点百分比
    private var percentAnimator: ValueAnimator? = null

    companion object {
        private const val argCleanSize = "arg_clean_size"

        /**
         * The size goes into the arguments bundle, so it is kept when the fragment is re-created.
         * startCountingAnimation reads it back under the same key.
         */
        fun newInstance(cleanSize: Long): PhoneCleaningFragment {
            return PhoneCleaningFragment().apply {
                arguments = Bundle().apply {
                    putLong(argCleanSize, cleanSize)
                }
            }
        }


    }

    override fun getLayout(): Int {
        return R.layout.fragment_phone_cleaning
    }

    /**
     * Start of the chain. Each later step is started from the previous animator's end listener.
     */
    override fun initViewFlow(view: View?) {
        startCountingAnimation()
    }

    /**
     * Runs only when the host is PhoneCleanActivity. Under any other host the sequence stops after
     * the panel slides and no result page opens. The cleanable size is read after
     * refreshRunningData, so the stored waiting size comes from the refreshed data. Each completed
     * run adds 0.1 to the stored percentage.
     */
    private fun saveCleanStats() {
        if (activity != null && activity is PhoneCleanActivity) {
            AppPrefs.phoneCleanTime = System.currentTimeMillis()
            AppPrefs.totalCleanRubbish = cleanSize
            AppPrefs.currentPhoneCleanSize = cleanSize
            AppPrefs.totalCleanRubbishPercent += 0.1f
            CleanManager.refreshRunningData()
            AppPrefs.waitPhoneCleanSize = CleanManager.getTotalCleanableSize()
            EventBus.getDefault()
                .post(EventValue(TrackEvents.REFRESH_NOTIFICATION))
            EventBus.getDefault().post(TaskIdHolder(TrackEvents.CLEAN_CHANGED))
            // The boost-changed event is posted only when the stored boost flag is set.
            if (AppPrefs.phoneBoostIsClean) EventBus.getDefault()
                .post(TaskIdHolder(TrackEvents.BOOST_CHANGED))
            // Kept last because it finishes the host activity.
            openResultPage()

        }
    }

    /**
     * 显示完成动画（底部面板向上移动）和完成图标渐显动画
     */
    private var bottomAnimator: ObjectAnimator? = null
    private fun showCompleteAnimation() {

        // 更新描述文字为清理完成提示
        val tvPercentDesc =
            requireView().findViewById<TextView>(R.id.tvPercentDesc)!!
        tvPercentDesc.text = ResourceUtil.getString(R.string.phone_cleaning_rubbish_cleaned_hint_text)

        // 隐藏动画
        val lottieLayerName =
            requireView().findViewById<LottieAnimationView>(R.id.lottieLayerName)!!
        // INVISIBLE keeps the animation's layout space, so nearby views do not shift while the
        // panel slides.
        lottieLayerName.visibility = View.INVISIBLE

        // 获取底部进度区域
        val llBottomProgress =
            requireView().findViewById<LinearLayout>(R.id.llBottomProgress)

        // The distance uses integer division. For example, with heightPixels 2400 the panel moves
        // from 0 to -800 px.
        val startY=0
        // 上移距离：屏幕高度的三分之一
        val slideUpDistance = - heightPixels/ 3


        // 底部面板向上移动动画
        bottomAnimator = ObjectAnimator.ofFloat(llBottomProgress, "translationY", startY.toFloat(), slideUpDistance.toFloat())
        bottomAnimator?.duration = 1200
        bottomAnimator?.interpolator = AccelerateInterpolator()
        // The icon's alpha follows the distance moved. At -175 px it is 0.5, and it reaches 1 at
        // -350 px.
        bottomAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // 根据滑动距离计算透明度
            val alpha = abs(value / 350)
            // 更新图标透明度
            view?.findViewById<ImageView>(R.id.ivComplete)?.alpha =
                alpha
        }
        bottomAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // 动画开始时显示完成图标
                view?.findViewById<ImageView>(R.id.ivComplete)
                    ?.apply { visibility = View.VISIBLE }
            }

            override fun onAnimationEnd(animation: Animator) {
                // 动画结束后保存清理统计数据

                saveCleanStats()

            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        bottomAnimator?.start()
    }

    /**
     * 启动已清理大小跳动动画，根据完成百分比动态更新背景颜色
     */
    private fun startCountingAnimation() {
        // 从arguments获取清理大小
        arguments?.let {
            cleanSize = it.getLong(argCleanSize, 0L)
        }


        // The status bar and root start on the same red. The first color update on the counter's
        // first frame replaces both.
        ImmersionBar.with(mActivity!!).barColorInt(ContextCompat.getColor(mActivity!!, R.color.color_fa574f))
            .fitsSystemWindows(true).init()


        requireView().findViewById<FrameLayout>(R.id.flRoot)!!.setBackgroundColor(
            ContextCompat.getColor(mActivity!!, R.color.color_fa574f)
        )
        val tvPercentDesc = requireView().findViewById<TextView>(R.id.tvPercentDesc)!!
        tvPercentDesc.text = ResourceUtil.getString(R.string.phone_clean_rubbish_cleaning_hint_text)

        // 配置Lottie动画
        val lottieLayerName =
            requireView().findViewById<LottieAnimationView>(R.id.lottieLayerName)!!
        lottieLayerName.setImageAssetsFolder("images")
        lottieLayerName.setAnimation("clean.json")
        // Loops until showCompleteAnimation hides the view or onDestroyView cancels the animation.
        lottieLayerName.repeatCount = LottieDrawable.INFINITE
        lottieLayerName.playAnimation()

        // With no host activity no counter starts, so the fragment stays on its starting red
        // screen and the rest of the chain never runs.
        if (activity != null) {
            // 创建值动画，从0到maxPercent
            percentAnimator = ValueAnimator.ofFloat(0f, maxPercent)
            percentAnimator?.duration = 3000  // 3秒完成
            percentAnimator?.interpolator = LinearInterpolator()
            percentAnimator?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // This guard keeps the completion step from running once the fragment is
                // detached.
                override fun onAnimationEnd(animation: Animator) {
                    // 动画结束后显示完成动画
                    if (activity != null) showCompleteAnimation()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // Worked example: cleanSize 1,000,000 at percent 25 gives 250,000. toLong drops any
            // fractional bytes before formatting.
            percentAnimator?.addUpdateListener {
                // An exception in one frame is printed, and later frames still run, so the counter
                // and the end listener are not stopped by it.
                try {

                    // 计算当前显示的大小（从0到cleanSize）
                    val percent = it.animatedValue as Float
                    // With maxPercent at 100 this is cleanSize × fraction.
                    val displaySize = (cleanSize * percent / 100f).toLong()


                    // 更新显示文本
                    view?.findViewById<TextView>(R.id.tvPercent)
                        ?.apply {
                            text = AppUtils.formatFileSize(displaySize)
                                .replace(" ", "")
                        }



                    // 根据百分比计算背景颜色
                    val colorPercent = percent / maxPercent
                    // colorPercent runs 0 to 1, so the value passed runs 1 down to 0 and the
                    // colors are walked backwards, from fd6f5c at the start to 00c459 at the end.
                    updateBackgroundColor((1 - colorPercent))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            percentAnimator?.start()
        }
    }

    /**
     * 根据百分比应用背景颜色变化，同时更新状态栏颜色
     * 颜色变化顺序（百分比从小到大）：00c459 → fe973a → a7be32 → fd6f5c
     */
    private fun updateBackgroundColor(percent: Float) {


        // The input is the remaining fraction, 1 on the first frame and 0 on the last. It is split
        // into three bands, and each band rescales its slice into the fraction passed to
        // interpolateColor.
        if (percent < 0.3f) {

            val from = ContextCompat.getColor(mActivity!!, R.color.color_00c459)
            val to = ContextCompat.getColor(mActivity!!, R.color.color_fe973a)
            val color = AppUtils.interpolateColor(percent, from, to)
            requireView().findViewById<FrameLayout>(R.id.flRoot)!!.setBackgroundColor(color)
            // The status bar is set up again on every frame with the same color as the root, so
            // the two stay matched.
            ImmersionBar.with(mActivity!!).barColorInt(color).fitsSystemWindows(true).init()
        }
// 0.3 ~ 0.6：fe973a → a7be32
        else if (percent >= 0.3f && percent < 0.6F) {
            val from = ContextCompat.getColor(mActivity!!, R.color.color_fe973a)
            val to = ContextCompat.getColor(mActivity!!, R.color.color_a7be32)
            // Example: an input of 0.5 falls in this band and gives (0.5 - 0.3) / 0.3 ≈ 0.67 of
            // the way from fe973a to a7be32.
            val color = AppUtils.interpolateColor((percent - 0.3f) / 0.3f, from, to)
            requireView().findViewById<FrameLayout>(R.id.flRoot)!!.setBackgroundColor(color)
            ImmersionBar.with(mActivity!!).barColorInt(color).fitsSystemWindows(true).init()
        }
// 0.6 及以上：a7be32 → fd6f5c
        else {
            val from = ContextCompat.getColor(mActivity!!, R.color.color_a7be32)
            val to = ContextCompat.getColor(mActivity!!, R.color.color_fd6f5c)
            // This band is 0.4 wide. On the first frame, input 1 gives (1 - 0.6) / 0.4 = 1, so the
            // color is fully fd6f5c.
            val color = AppUtils.interpolateColor((percent - 0.6f) / 0.4f, from, to)
            requireView().findViewById<FrameLayout>(R.id.flRoot)!!.setBackgroundColor(color)
            ImmersionBar.with(mActivity!!).barColorInt(color).fitsSystemWindows(true).init()
        }
    }






    /**
     * 打开清理结果页Activity
     */
    private fun openResultPage() {
        val intent = Intent(context, ResultActivity::class.java)
        // The result type is the phone-clean constant. The three boolean extras are flags read by
        // ResultActivity.
        intent.putExtra("result_act", AppConfig.RESULT_PHONE_CLEAN)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value",true)
        // With CLEAR_TOP, if a ResultActivity is already in the task, the activities above it are
        // removed. The cleaning host is then finished, so it is not left behind the result screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        mActivity!!.finish()
    }

    /**
     * 清理资源，防止内存泄漏
     */
    override fun onDestroyView() {
        // Animators are cancelled before super.onDestroyView while the view can still be looked
        // up. Their end listeners go first, so that cancelling neither finishes the clean nor
        // saves its statistics.
        percentAnimator?.removeAllListeners()
        percentAnimator?.cancel()
       view?.findViewById<LottieAnimationView>(R.id.lottieLayerName)?.cancelAnimation()
        bottomAnimator?.removeAllListeners()
        bottomAnimator?.cancel()
        super.onDestroyView()
    }

}
