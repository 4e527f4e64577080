/*
 * Sends analytics events through MobclickAgent with the App.instance context. It prints and
 * swallows any Exception so tracking does not break the calling code.
 */
package app.util

import com.qb.battery.App
import com.umeng.analytics.MobclickAgent

object EventTracker {

    fun trackEvent(eventId: String?, source: String?) {
        try {
            MobclickAgent.onEvent(App.instance, eventId, SourceMap(source))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun onEvent(eventId: String) {
        try {
            MobclickAgent.onEvent(App.instance, eventId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the source as the only event attribute, under the key "source". A null source is
     * stored as a null value.
     */
    class SourceMap(source: String?) : HashMap<String, String?>() {
        init {
            put("source", source)
        }
    }

}
