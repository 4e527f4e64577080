/*
 * Mutable record of one app's name, package, icon, sizes and usage, usable as a multi-type list
 * item whose type depends only on the foreground-time label.
 */
package app.ad.entity

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.qb.battery.module.base.BaseEntity

class AppInfoEntity : BaseEntity(), MultiItemEntity {
    // Type 1 without a foreground-time label, type 2 with one
    override val itemType get() = if (totalTimeInForegroundStr == "") 1 else 2
    var id = 0
    var appName: String? = null
    var packageName: String? = null
    var icon: Drawable? = null
    var isUserApp = false
    var isSD = false
    var apkFile: String? = null
    var apkSize: Long = 0
    var memorySize: Long = 0
    var cacheSize: Long = 0
    var selected = false
    var lastUpdateTime: Long = 0
    /**
     * Raw foreground time; itemType never reads it, only the string label below.
     */
    var totalTimeInForeground: Long = 0
    /**
     * Any non-empty value makes itemType 2 instead of 1.
     */
    var totalTimeInForegroundStr: String = ""
}
