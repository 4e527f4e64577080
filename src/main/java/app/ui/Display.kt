/*
 * Converts between dp and pixels and reports the screen size, reading the display metrics of the
 * App instance on each call.
 */
package app.ui

import com.qb.battery.App

val dp: Float
    get() = App.instance.resources.displayMetrics.density / 1.0f

fun dpToPx(dp: Float): Int {
    val scale = App.instance.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
    // 0.5 = 28px.
    return (dp * scale + 0.5f).toInt()
}

fun pxToDp(px: Float): Int {
    val scale = App.instance.resources.displayMetrics.density
    return (px / scale + 0.5f).toInt()
}

/**
 * 输出 000X000
 */
val screenSize
    get() = App.instance.resources.displayMetrics.run {
        "${widthPixels}X${heightPixels}"
    }

/**
 *  宽为px
 */
val widthPixels
    get() = App.instance.resources.displayMetrics.widthPixels

/**
 * 高
 */
val heightPixels
    get() = App.instance.resources.displayMetrics.heightPixels
