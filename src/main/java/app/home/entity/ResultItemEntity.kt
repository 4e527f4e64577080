/*
 * Describes one entry of a result list, holding an image resource id, a title, a description,
 * routing data and a view type.
 */
package app.home.entity

import com.qb.battery.module.base.BaseEntity

/**
 * 结果项实体
 * @param title 标题
 */
data class ResultItemEntity(
    val imgId: Int,
    val title: CharSequence,
    val desc: String,
    val routerDesc: String,
    val routerType : Int,
    val viewType : Int,
) : BaseEntity() {

    // 仅按 routerDesc 判断相等
    override fun equals(other: Any?): Boolean {
        other as? ResultItemEntity ?: return false
        return routerDesc == other.routerDesc
    }

    /**
     * The hash uses the same single field as equals.
     */
    override fun hashCode(): Int = routerDesc.hashCode()
}
