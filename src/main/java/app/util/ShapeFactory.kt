/*
 * Builds a GradientDrawable from a fill colour, stroke colour and width, optional corner radii,
 * and a shape from the Shape enum, which maps each entry to its GradientDrawable constant.
 */
package app.util

import android.content.Context
import android.graphics.drawable.GradientDrawable
import app.ui.dp

object ShapeFactory {
    fun createDrawable(mContext: Context?, shape: Shape, fillColor: Int,strokeColor: Int, strokeWidth: Float,
        roundRadius: FloatArray?
    ): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(fillColor)
        // Null leaves square corners; otherwise GradientDrawable expects eight values, an x and y
        // radius per corner.
        drawable.cornerRadii = roundRadius
        // Zero or negative width yields a zero-pixel stroke.
        if (strokeWidth <= 0) {
            drawable.setStroke(0, strokeColor)
        } else {
            // strokeWidth is in dp; a width that truncates to 0 pixels is raised to 1.
            val width = (dp * strokeWidth).toInt()
            // If dp were 2, strokeWidth 0.3 gives 0.6, truncated to 0, so 1 is used.
            drawable.setStroke(if(width <=0)1 else width, strokeColor)
        }
        drawable.shape = shape.typeValue
        return drawable
    }


    enum class Shape(val typeValue : Int){
        RECTANGLE(GradientDrawable.RECTANGLE),//矩形
        OVAL(GradientDrawable.OVAL),//圆形
        LINE(GradientDrawable.LINE),//直线

    }

}
