/*
 * Serializable holder whose contact and content both start as null.
 */
package app.feedback.entity

import com.qb.battery.module.base.BaseEntity

/**
 * Body of the suggestion request.
 */
class FeedBackRequest : BaseEntity() {
    var contact: String? = null
    var content: String? = null
}
