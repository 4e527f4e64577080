/*
 * Returns the privacy policy and user agreement URLs, first reading a channel name from the app's
 * meta-data. Any URL still empty after the channel checks is replaced by a fixed default, so
 * neither method returns null.
 */
package app.util

import android.text.TextUtils
import com.qb.battery.App

object PrivacyLinks {
    
    fun getPrivacyPolicyUrl(): String? {
        val mChannel = DeviceUtils.getMetaDataString(App.instance, "UMENG_CHANNEL")
        var url: String? = null
        if (!TextUtils.isEmpty(mChannel)) {
            if (mChannel == "huawei") {
            } else if (mChannel == "vivo") {
            }
        }
        
        // TextUtils.isEmpty is true for both null and an empty string.
        if (TextUtils.isEmpty(url)) {
            url = "https://www.app-site.example/protocol/cjdcb/white/privacy.html"
        }
        return url
    }
    
    fun getUserAgreementUrl(): String? {
        val mChannel = DeviceUtils.getMetaDataString(App.instance, "UMENG_CHANNEL")
        var url: String? = null
        if (!TextUtils.isEmpty(mChannel)) {
            if (mChannel == "huawei") {
            } else if (mChannel == "vivo") {
            }
        }
        
        if (TextUtils.isEmpty(url)) {
            url = "https://www.app-site.example/protocol/cjdcb/white/user.html"
        }
        return url
    }
}
