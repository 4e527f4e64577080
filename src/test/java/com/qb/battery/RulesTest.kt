/*
 * Checks rules that work without any screen: the signing interceptor's rewrite of the ad control
 * request, duration formatting, the foreground-time comparator, the user-app flag in the launcher
 * list, PrefsHelper reload, and ResultItemEntity equality.
 */
package com.qb.battery

import app.ad.entity.AppInfoEntity
import app.home.entity.ResultItemEntity
import app.sign.SignInterceptor
import app.update.PrefsHelper
import app.util.AppUtils
import app.util.TimeFormat
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules that the jobs rest on, below their screens. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun adControlRequestMovesToTheFixedBaseKeepingItsPath() {
        var sent: String? = null
        // The second interceptor records the URL the first one produced and answers with an empty
        // JSON body without calling proceed, so no request leaves the process.
        val client = OkHttpClient.Builder().addInterceptor(SignInterceptor()).addInterceptor { chain ->
            sent = chain.request().url.toString()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("{}".toResponseBody()).build()
        }.build()
        client.newCall(Request.Builder().url("http://127.0.0.1:8080/adsdk/api/control/cfg?a=1").build()).execute().close()
        // Everything from a=1 on is cut off before comparing. The host part must be replaced, the
        // path kept, and the original query still the first thing after the question mark.
        assertEquals("https://sdk-api-cdn.example/adsdk/api/control/cfg?", sent!!.substringBefore("a=1"))
    }

    @Test
    fun usageAndLauncherListRules() {
        // a duration under one second, or of whole days, shows as zero
        assertEquals("00:00:00", TimeFormat.formatDuration(500))
        assertEquals("00:00:00", TimeFormat.formatDuration(86_400_000))
        // equal foreground times compare equal, so sorting them keeps the contract
        val a = AppInfoEntity().apply { totalTimeInForeground = 5000 }
        val b = AppInfoEntity().apply { totalTimeInForeground = 5000 }
        assertEquals(0, AppUtils.ForegroundTimeComparator.compare(a, b))
        // a system launcher app is not a user app
        TestSupport.installApp("com.sys", "Sys", system = true)
        TestSupport.installApp("com.user", "User")
        // Results are keyed by package name. Both apps come from installApp, and only com.sys
        // carries FLAG_SYSTEM.
        val top = AppUtils.getTopLaunchApps().associate { it.packageName to it.isUserApp }
        assertEquals(mapOf("com.sys" to false, "com.user" to true), top)
    }

    @Test
    fun prefsHelperReloadKeepsItsOwnFile() {
        val helper = PrefsHelper(TestSupport.app, "update_info")
        helper.putValue("version", "1.1.0")
        // reload must reopen the file name the helper was built with, so the stored value survives
        // it.
        helper.reload(TestSupport.app)
        assertEquals("1.1.0", helper.getString("version", null))
    }

    @Test
    fun resultItemsAreEqualByRouteOnly() {
        // Copies that differ only in title stay equal and share a hash code. Neither null nor a
        // String is ever equal to an item.
        val item = ResultItemEntity(0, "t", "d", "boost", 121, 0)
        assertFalse(item.equals(null))
        assertFalse(item.equals("boost"))
        val same = item.copy(title = "other")
        assertEquals(item, same)
        assertEquals(item.hashCode(), same.hashCode())
    }
}
