/*
 * Wraps Umeng's two setup calls: preInit, and init as a phone device with no push secret.
 * initLimited and initFull only pick one of the two, so the caller decides by consent state; init
 * does not call preInit itself.
 */
package app.util

import android.content.Context
import com.umeng.commonsdk.UMConfigure

/**
 * Umeng setup. The app key is left null, so Umeng reads it from the manifest meta-data
 * UMENG_APPKEY.
 */
object UmengInitializer {
    fun preInit(context: Context, channel: String) {
        UMConfigure.preInit(context, null, channel)
    }

    /**
     * Before consent: pre-init only, nothing is collected.
     */
    fun initLimited(context: Context, channel: String) {
        preInit(context, channel)
    }

    /**
     * After consent.
     */
    fun initFull(context: Context, channel: String) {
        init(context, channel)
    }

    fun init(context: Context, channel: String) {
        UMConfigure.init(context, null, channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}
