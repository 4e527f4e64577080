package app.ad.entity

import com.qb.battery.module.base.BaseEntity

/**
 * 用户信息类，包含用户ID、令牌和创建时间。
 *
 * @property uid 用户ID。
 * @property token 用户的身份令牌。
 * @property createTime 用户创建的时间。
 */
data class UserSession(
    val uid: String,
    val token: String,
    val createTime: String,
) : BaseEntity() {
    /**
     * Prints the token in full wherever this is logged.
     */
    override fun toString(): String {
        return "UserSession(uid=$uid, token=$token, createTime=$createTime)"
    }
}
