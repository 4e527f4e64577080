/*
 * Converts drawables to bitmaps and fits bitmaps to ImageViews. resizeForImageView is the one step
 * that adjustBitmap and toCircleBitmap share, and every bitmap created here is ARGB_8888.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Every function gives null for a null input.
 */
object BitmapUtil {
    val converter = Converter

    object Converter {
        fun toBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) return null
            // A BitmapDrawable's own bitmap is returned, not a copy.
            if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
            // Drawables without an intrinsic size report -1, so at least 1x1 px is used, because
            // createBitmap rejects sizes below 1.
            val width = drawable.intrinsicWidth.coerceAtLeast(1)
            val height = drawable.intrinsicHeight.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The new bounds stay on the drawable after this returns.
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
            return bitmap
        }
    }

    /**
     * Scaled to the view's size, or its layout size before it is measured; unchanged when neither
     * is known.
     */
    fun resizeForImageView(bitmap: Bitmap?, imageView: ImageView): Bitmap? {
        if (bitmap == null) return null
        // The layout sizes MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the check below, so only
        // fixed sizes are used. For example, an unmeasured view with params of 200x150 gives
        // 200x150.
        val width = if (imageView.width > 0) imageView.width else imageView.layoutParams?.width ?: 0
        val height = if (imageView.height > 0) imageView.height else imageView.layoutParams?.height ?: 0
        if (width <= 0 || height <= 0) return bitmap
        // Aspect ratio is not kept: a 400x200 bitmap in a 100x100 view becomes 100x100.
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    fun adjustBitmap(bitmap: Bitmap?, imageView: ImageView): Bitmap? = resizeForImageView(bitmap, imageView)

    /**
     * Resized for the view, then cut to the largest centred circle.
     */
    fun toCircleBitmap(bitmap: Bitmap?, imageView: ImageView): Bitmap? {
        val source = resizeForImageView(bitmap, imageView) ?: return null
        // Example: a 300x200 resized bitmap gives a 200x200 output with a circle of radius 100.
        val size = minOf(source.width, source.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return output
    }
}
