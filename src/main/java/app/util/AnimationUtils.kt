/*
 * Starts and returns infinitely repeating property animators: two rotations and a scale pulse.
 * Each animator is already running when returned and never ends on its own, so the caller must
 * keep the result to cancel it.
 */
package app.util

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView

object AnimationUtils {
    fun startRotateAnimation(target: ImageView?): ObjectAnimator {
        // 0 to 720 degrees in 1000 ms is two full turns per cycle; the linear interpolator keeps
        // the speed constant, so repeats join without a visible pause.
        val objectAnimator = ObjectAnimator.ofFloat(target, "rotation", 0f, 720f)
        objectAnimator.duration = 1000
        objectAnimator.repeatCount = Animation.INFINITE
        val interpolator = LinearInterpolator()
        objectAnimator.interpolator = interpolator
        objectAnimator.start()
        return objectAnimator
    }

    fun startReverseRotation(target: ImageView?, duration: Long): ObjectAnimator {
        // One full counter-clockwise turn every duration milliseconds.
        val objectAnimator = ObjectAnimator.ofFloat(target, "rotation", 360f, 0f)
        objectAnimator.duration = duration
        objectAnimator.repeatCount = Animation.INFINITE
        val interpolator = LinearInterpolator()
        objectAnimator.interpolator = interpolator
        objectAnimator.start()
        return objectAnimator
    }

    fun startPulseAnimation(target: View): ObjectAnimator {
        // The four keyframes grow from 0.9 to full size, hold, then shrink back, so each 500 ms
        // cycle ends where the next begins.
        val holder1 = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f, 1.0f, 0.9f)
        val holder2 = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f, 1.0f, 0.9f)
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, holder1, holder2)
        objectAnimator.repeatCount = Animation.INFINITE
        objectAnimator.duration = 500
        objectAnimator.start()
        return objectAnimator
    }
}
