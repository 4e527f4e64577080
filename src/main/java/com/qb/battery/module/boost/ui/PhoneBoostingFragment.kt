/*
 * Runs the boosting screen. initView starts a spinning progress image and recomputes the boost
 * figures in CleanManager.runningAppData. It then floats one icon per app in mCleanAppList up and
 * out of frameContainer while a counter climbs from 0 to the list size. When the counter reaches
 * the size, completeBoost saves the figures to AppPrefs, posts refresh events on EventBus and
 * opens ResultActivity through openResultPage, which finishes the host activity. Both animators
 * are kept in fields so the lifecycle callbacks can cancel them.
 */
package com.qb.battery.module.boost.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.qb.battery.App
import com.qb.battery.R
import com.qb.battery.module.base.BaseFragment
import com.qb.battery.module.base.BasePresenter
import com.qb.battery.module.base.BaseView
import com.qb.battery.module.result.ResultActivity

import app.constants.AppConfig
import app.constants.TrackEvents
import app.model.EventValue
import app.model.TaskIdHolder
import app.clean.CleanManager
import app.util.AppPrefs
import app.util.AppUtils
import app.util.BitmapCache
import app.util.BitmapUtil
import app.util.ResourceUtil
import app.ui.dp

import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.EventBus

class PhoneBoostingFragment : BaseFragment<BaseView, BasePresenter<BaseView>>(),
        BaseView {

    /**
     * Counts from 0 up to the cleaned-app count and calls completeBoost on the final value;
     * onDestroy cancels it so that no update, and no completeBoost, runs after the fragment is
     * destroyed.
     */
    private var progressAnimator: ValueAnimator? = null
    /**
     * Spins ivProgress with INFINITE repeats, which never end on their own, so onDestroyView has
     * to cancel it.
     */
    private var rotateAnimator: ObjectAnimator? = null
    override fun getLayoutId(): Int
        = R.layout.fragment_phone_boosting

    override fun onDestroyView() {
        super.onDestroyView()
        rotateAnimator?.cancel()
    }

    override fun loadData() {

    }

    override fun createPresenter(): BasePresenter<BaseView> {
        return BasePresenter()
    }


    override fun showLoading() {
    }

    override fun showError() {
    }

    override fun hideLoading() {
    }

    override fun initView(rootView: View?) {
        ImmersionBar
            .with(mActivity!!).transparentStatusBar()
            .fitsSystemWindows(false)
            .init()

        // 添加旋转动画
        val ivProgress = requireView().findViewById<ImageView>(R.id.ivProgress)
        // Makes two turns per 1000 ms with a linear interpolator, so each repeat joins the next
        // without a change of speed.
        rotateAnimator = ObjectAnimator.ofFloat(ivProgress, "rotation", 0f, 720f)
        rotateAnimator?.duration = 1000
        rotateAnimator?.repeatCount = ValueAnimator.INFINITE
        rotateAnimator?.interpolator = LinearInterpolator()
        rotateAnimator?.start()

        // Runs before the list is read, so a null mCleanAppList has already been replaced by
        // mAppList.
        updateBoostData()

        val boostInfo = CleanManager.runningAppData
        // If the list is still null here, no icons and no counter are created, so completeBoost is
        // not reached from this method.
        val cleanList = boostInfo.mCleanAppList ?: return
        for (i in cleanList.indices) {
            val data = cleanList[i]
            val ivAppIcon = ImageView(activity)
            // Converts 32 dp to pixels, and BOTTOM|CENTER_HORIZONTAL gravity places every icon at
            // the same starting point.
            val size = (32 * dp).toInt()
            val layoutParams = FrameLayout.LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            ivAppIcon.layoutParams = layoutParams
            // Caches icons by package name, so a later visit skips AppUtils.getAppIconBitmap.
            var icon: Bitmap? = BitmapCache.get(data.packageName)
            if (icon == null) {
                icon = AppUtils.getAppIconBitmap(
                    mActivity!!,
                    data.packageName!!
                )
                BitmapCache.put(data.packageName!!, icon)
            }
            icon = BitmapUtil.resizeForImageView(icon, ivAppIcon)
            // Falls back to the generic APK drawable when resizing leaves no bitmap.
            if (icon == null) {
                ivAppIcon.setImageResource(R.drawable.ic_apk_img)
            } else {
                ivAppIcon.setImageBitmap(icon)
            }

            requireView().findViewById<FrameLayout>(R.id.frameContainer)!!.addView(ivAppIcon)
            //移动动画
            val moveUp = ObjectAnimator.ofFloat(ivAppIcon, "translationY", 0f, -500f)
            moveUp.duration = 500
            moveUp.interpolator = LinearInterpolator()

            // 缩放动画：1 -> 2 -> 1
            val scaleX = ObjectAnimator.ofFloat(ivAppIcon, "scaleX", 1f, 2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(ivAppIcon, "scaleY", 1f, 2f, 1f)
            // 透明度动画：1 -> 1 -> 0
            val fadeOut = ObjectAnimator.ofFloat(ivAppIcon, "alpha", 1f, 1f, 0f)
            scaleX.duration = 500
            scaleY.duration = 500
            fadeOut.duration = 500
            // 创建并配置 AnimatorSet
            val animatorSet = AnimatorSet()
            animatorSet.play(moveUp).with(scaleX).with(scaleY).with(fadeOut)
            // Delays run backwards through the list. With 3 apps, index 0 waits 750 ms, index 1
            // waits 500 ms and index 2 waits 250 ms, so the last app rises first and then one icon
            // leaves every 250 ms.
            animatorSet.startDelay = ((cleanList.size - i) * 250).toLong()
            animatorSet.start()
            // Removes each icon from the container once its set ends, but only while the fragment
            // is still added and its view still holds frameContainer.
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (view?.findViewById<FrameLayout>(R.id.frameContainer) != null && isAdded) {
                        view?.findViewById<FrameLayout>(R.id.frameContainer)?.removeView(ivAppIcon)
                    }
                }
            })
        }

        // 进度数字更新
        progressAnimator = ValueAnimator.ofInt(0, cleanList.size)
        // Counter length grows with the list.
        progressAnimator?.duration = ((cleanList.size * 500) / 2 + 300).toLong()
        progressAnimator?.interpolator = LinearInterpolator()
        // Each frame writes the current count into tvProgress and formats tvDesc as "value of
        // total".
        progressAnimator?.addUpdateListener { animation ->
                if (activity == null) return@addUpdateListener
                val value = animation.animatedValue as Int
                view?.findViewById<TextView>(R.id.tvProgress)?.text = value.toString()
                view?.findViewById<TextView>(R.id.tvDesc)?.text =
                    String.format(ResourceUtil.getString(R.string.phone_boost_clean_app_text),value , cleanList.size)
                // IntEvaluator truncates, so for a non-empty list the value equals the size only
                // on the final frame. With an empty list the run goes from 0 to 0, and the first
                // update already matches.
                if (value == cleanList.size) {
                    completeBoost()
                }
            }
        progressAnimator?.start()
    }

    private fun completeBoost() {
        val currentActivity = mActivity
        // Only a PhoneBoostActivity host completes the boost; with any other host nothing is saved
        // or opened.
        if (currentActivity == null || currentActivity !is PhoneBoostActivity) return
        val boostInfo = CleanManager.runningAppData

        // Stores the time together with the percent and app count that updateBoostData wrote into
        // runningAppData.
        AppPrefs.phoneBoostTime = System.currentTimeMillis()
        AppPrefs.phoneBoostUpPercent = boostInfo.mBoostPercent
        AppPrefs.phoneBoostCleanAppSize = boostInfo.mCleanAppSize
        EventBus.getDefault().post(EventValue(TrackEvents.REFRESH_NOTIFICATION))

        EventBus.getDefault().post(TaskIdHolder(TrackEvents.BOOST_CHANGED))
        openResultPage()
    }

    // 跳转到结果页
    private fun openResultPage() {
        val intent = Intent()
        // Uses the host activity when it is attached; otherwise it falls back to the application
        // context and sets the target class on it.
        val context: Context = mActivity ?: App.instance.applicationContext.also {
            intent.setClass(it, ResultActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (mActivity != null) {
            intent.setClass(mActivity!!, ResultActivity::class.java)
        }

        // Marks the result as AppConfig.RESULT_PHONE_BOOST and sets three boolean extras to true.
        intent.putExtra("result_act", AppConfig.RESULT_PHONE_BOOST)
        intent.putExtra("result_fg_need_interest", true)
        intent.putExtra("result_fg_need_pre_load_ad", true)
        intent.putExtra("result_fg_need_show_value", true)

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        context.startActivity(intent)

        // Finishes the host after the result page starts, so going back does not return to the
        // boosting screen.
        mActivity?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
    }

    //更新加速数据
    private fun updateBoostData() {
        // Rebuilds the boost figures from the apps selected on the running-app list (all of
        // mAppList when none was made) and writes them back to CleanManager.
        val boostInfo = CleanManager.runningAppData
        val selectedApps = boostInfo.mCleanAppList ?: boostInfo.mAppList
        // 计算总共要清理的内存
        var totalSelectedMem = 0L
        for (app in selectedApps) {
            totalSelectedMem += app.memorySize
        }
        // 计算加速百分比
        val boostPercent = (
                boostInfo.mMemoryPercent * totalSelectedMem * 100 / boostInfo.mMemorySize
                ).toInt()
        boostInfo.mBoostPercent = boostPercent

        boostInfo.mCleanAppSize = selectedApps.size // 记录清理的 App 个数
        boostInfo.mCleanAppList = selectedApps // 保存选中的列表
        CleanManager.runningAppData = boostInfo
    }
}
