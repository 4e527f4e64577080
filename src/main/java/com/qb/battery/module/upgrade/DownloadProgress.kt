package com.qb.battery.module.upgrade

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

import kotlin.jvm.JvmOverloads

/**
 * A seek bar whose touch input can be switched off: after setTouch(false), onTouchEvent returns
 * false without calling the base class, so taps and drags neither move the thumb nor are consumed.
 */
class DownloadProgress @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    /**
     * Starts true, so the bar acts as a normal seek bar until told otherwise.
     */
    private var isTouch = true
    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isTouch) {
            super.onTouchEvent(event)
        } else {
            false
        }
    }

    fun setTouch(touch: Boolean) {
        isTouch = touch
    }
}
