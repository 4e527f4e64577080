// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no package registry serves.
// It records nothing: events, page resumes/pauses and sign-ins are accepted and dropped.
package com.umeng.analytics

import android.content.Context

/**
 * Empty bodies: unlike Umeng, nothing is recorded or uploaded.
 */
object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context?, eventId: String?) {
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String?, map: Map<String, String?>?) {
    }

    @JvmStatic
    fun onResume(context: Context?) {
    }

    @JvmStatic
    fun onPause(context: Context?) {
    }

    @JvmStatic
    fun onProfileSignIn(id: String?) {
    }
}
