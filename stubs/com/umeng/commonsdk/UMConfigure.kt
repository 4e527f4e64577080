// Stand-in for the Umeng common SDK (com.umeng.commonsdk), which no package registry serves.
// It records nothing: the calls are accepted and no analytics are set up or sent.
package com.umeng.commonsdk

import android.content.Context

/**
 * Empty bodies: unlike Umeng, init starts no analytics.
 */
object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
    }

    @JvmStatic
    fun preInit(context: Context?, appKey: String?, channel: String?) {
    }

    @JvmStatic
    fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
    }
}
