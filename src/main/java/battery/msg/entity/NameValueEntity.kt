/*
 * A data class that pairs a name string with a value string; toString prints both labeled fields.
 */
package battery.msg.entity

import com.qb.battery.module.base.BaseEntity

data class NameValueEntity(val name: String,
                           val value: String) : BaseEntity() {
    override fun toString(): String {
        return "NameValueEntity(name=$name, value=$value)"
    }
}
