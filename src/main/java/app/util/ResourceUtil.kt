/*
 * Resolves ids against App.instance, so no Activity or other Context is needed.
 */
package app.util

import androidx.annotation.StringRes
import com.qb.battery.App

/**
 * Reads string resources through the application context.
 */
object ResourceUtil {
    fun getString(@StringRes id: Int): String = App.instance.getString(id)
}
