/*
 * Keeps one colour in currentColor and paints the whole canvas with it in onDraw. animateColors
 * cancels any running animation and interpolates ARGB through two or three stops; on each frame it
 * stores the colour, invalidates and calls the listener. Detaching cancels the animation too.
 */
package com.qb.battery.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

/**
 * Fills itself with one colour that animateColors moves from start (through mid, unless mid is 0)
 * to end, reporting every frame's colour to the listener.
 */
class GradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Transparent until the first frame, so nothing is painted before animateColors runs.
     */
    private var currentColor = Color.TRANSPARENT
    private var animator: ValueAnimator? = null

    fun animateColors(duration: Int, startColor: Int, midColor: Int, endColor: Int, listener: OnColorChangeListener) {
        animator?.cancel()
        // A colour of 0 is fully transparent, so a transparent mid colour cannot be requested; 0
        // means two stops.
        val colors = if (midColor == 0) intArrayOf(startColor, endColor) else intArrayOf(startColor, midColor, endColor)
        animator = ValueAnimator.ofArgb(*colors).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                currentColor = it.animatedValue as Int
                invalidate()
                listener.onColorChanged(currentColor)
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(currentColor)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

    interface OnColorChangeListener {
        fun onColorChanged(color: Int)
    }
}
