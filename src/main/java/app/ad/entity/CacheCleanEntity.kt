/*
 * Groups a clean size and a mutable list of AppInfoEntity entries.
 */
package app.ad.entity

import com.qb.battery.module.base.BaseEntity

class CacheCleanEntity : BaseEntity() {
    var mCleanSize: Long = 0
    var mCacheList = ArrayList<AppInfoEntity>()
}
