/*
 * setData resets the count and posts the first step. rollNext shows one icon and slides it up from
 * one view height to 0 over 500 ms; on animation end it counts, notifies and calls itself until
 * the list runs out. animator holds the current step so that detaching can stop the chain.
 */
package com.qb.battery.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageInfo
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Rolls the icons of the given apps in from below, one after another, and reports after each one
 * how many have been shown (1 up to the list size; an empty list reports 0).
 */
class AutoVerRollImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var apps: List<PackageInfo> = emptyList()
    private var shownCount = 0
    private var animator: ValueAnimator? = null
    private var onAppCountChangeListener: OnAppCountChangeListener? = null

    fun setData(list: List<PackageInfo>) {
        // The list is kept by reference, not copied.
        apps = list
        shownCount = 0
        // Posted so that a listener set right after setData still gets every count.
        post {
            if (apps.isEmpty()) onAppCountChangeListener?.onCountChanged(0) else rollNext()
        }
    }

    fun setOnAppCountChange(listener: OnAppCountChangeListener) {
        onAppCountChangeListener = listener
    }

    private fun rollNext() {
        // A null applicationInfo clears the image, but the step still rolls and counts.
        setImageDrawable(apps[shownCount].applicationInfo?.loadIcon(context.packageManager))
        // If height is still 0, the icon appears without moving.
        animator = ValueAnimator.ofFloat(height.toFloat(), 0f).apply {
            duration = ROLL_DURATION
            addUpdateListener { translationY = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    shownCount++
                    onAppCountChangeListener?.onCountChanged(shownCount)
                    if (shownCount < apps.size) rollNext()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Listeners are removed before cancel, because cancel fires onAnimationEnd, which would
        // otherwise count and start the next icon.
        animator?.removeAllListeners()
        animator?.cancel()
    }

    interface OnAppCountChangeListener {
        fun onCountChanged(count: Int)
    }

    companion object {
        private const val ROLL_DURATION = 500L
    }
}
