/*
 * Shares one main-looper Handler for delayed EventBus posts and exposes StaleCheck's timeout.
 * Posts are never removed, so each one fires even after its caller is gone.
 */
package app.util

import android.os.Handler
import android.os.Looper
import app.model.TaskIdHolder
import org.greenrobot.eventbus.EventBus

object TimeHelper {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * How long a boost, clean, cooling or saving result stays fresh, in ms.
     */
    fun getValidDuration(): Long = StaleCheck.CACHE_TIMEOUT_MS

    /**
     * Posts TaskIdHolder(id) on the main thread once delayMs has passed.
     */
    fun postDelayedEvent(id: Int, delayMs: Long) {
        handler.postDelayed({ EventBus.getDefault().post(TaskIdHolder(id)) }, delayMs)
    }
}
