// Stand-in for the UTDevice SDK (com.ut.device), which no package registry serves.
// Here the device id is a random id generated on first call and kept in the app's
// SharedPreferences, so it stays the same for the device until the app data is cleared.
package com.ut.device

import android.content.Context
import java.util.UUID

/**
 * Ids here have 32 hex digits, unlike UTDevice's 24-character utdid.
 */
object UTDevice {
    @JvmStatic
    fun getUtdid(context: Context?): String {
        val prefs = context!!.applicationContext.getSharedPreferences("ut_device", Context.MODE_PRIVATE)
        return prefs.getString("utdid", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("utdid", it).apply() }
    }
}
