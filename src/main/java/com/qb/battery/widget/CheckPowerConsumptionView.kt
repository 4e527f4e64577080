/*
 * Builds its row in code, with the title and a horizontal ProgressBar side by side.
 * startProgressAnimation moves progress from 0 to the bar's max over 1000 ms and calls
 * onCheckComplete from onAnimationEnd. Detaching removes the listeners before cancelling, since
 * cancel also ends the animation, so a row removed mid-fill never reports completion.
 */
package com.qb.battery.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * One check row: a title and a progress bar that startProgressAnimation fills, then tells the
 * listener once that the check is complete.
 */
class CheckPowerConsumptionView(context: Context) : LinearLayout(context) {

    private val tvTitle = TextView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var animator: ValueAnimator? = null
    private var listener: OnCheckCompleteListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Width 0 with weight 1 on both children lets the weights alone split the row, half each.
        addView(tvTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(progressBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setListener(listener: OnCheckCompleteListener) {
        this.listener = listener
    }

    fun startProgressAnimation() {
        // A ProgressBar's max defaults to 100, so frames step from 0 to 100 unless max was
        // changed.
        animator = ValueAnimator.ofInt(0, progressBar.max).apply {
            duration = PROGRESS_DURATION
            addUpdateListener { progressBar.progress = it.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    listener?.onCheckComplete()
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.removeAllListeners()
        animator?.cancel()
    }

    interface OnCheckCompleteListener {
        fun onCheckComplete()
    }

    companion object {
        private const val PROGRESS_DURATION = 1000L
    }
}
