/*
 * Maps an upgrade-info JSON response to fields: Gson fills size, remark, downloadUrl and version
 * from the androidSize, description, androidPackageUrl and version keys, and the two flags by
 * their own names.
 */
package app.ad.entity

import com.google.gson.annotations.SerializedName
import com.qb.battery.module.base.BaseEntity

data class AppVersionEntity(
    @SerializedName("androidSize")
    val size: String,
    @SerializedName("description")
    val remark: String,
    @SerializedName("androidPackageUrl")
    val downloadUrl: String,
    @SerializedName("version")
    val version: String,
    val isEnabled: Boolean,
    val isForcedUpgrade: Boolean
) : BaseEntity() {
    override fun toString(): String {
        return "AppVersionEntity(size=$size, remark=$remark, downloadUrl=$downloadUrl, version=$version, isEnabled=$isEnabled, isForcedUpgrade=$isForcedUpgrade)"
    }
}
