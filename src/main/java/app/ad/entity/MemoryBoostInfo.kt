/*
 * Mutable holder for memory figures and app lists. Each field starts at zero, empty or null until
 * callers assign it.
 */
package app.ad.entity

import com.qb.battery.module.base.BaseEntity

/**
 * As a plain class it gets no generated equals, hashCode, copy or toString.
 */
class MemoryBoostInfo : BaseEntity() {
    // 总内存大小
    var mTotalMemorySize: Long = 0

    // 已经使用的内存大小
    var mUsedMemorySize: Long = 0

    var mMemorySize: Long = 0

    // 内存用量百分比
    var mMemoryPercent = 0f

    var mBoostPercent = 0

    // 应用程序信息列表
    var mAppList: ArrayList<AppInfoEntity> = arrayListOf()

    var mInstalledIndex = 0

    // 正在running的应用程序数
    var mRunningAppSize = 0

    // 可清理应用程序数
    var mCleanAppSize = 0

    // 可清理应用程序列表
    var mCleanAppList: List<AppInfoEntity>? = null

    // 清理的内存大小
    var mCleanMemorySize: Long = 0
}
