/*
 * Holds an integer type together with a mutable list of app info entries.
 */
package battery.msg.entity

import app.ad.entity.AppInfoEntity
import com.qb.battery.module.base.BaseEntity

class CategoryEntity(val type: Int, val list: ArrayList<AppInfoEntity>) : BaseEntity()
