package com.qb.battery.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A card that holds its content like a FrameLayout.
 */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
