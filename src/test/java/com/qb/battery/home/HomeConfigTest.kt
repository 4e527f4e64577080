package com.qb.battery.home

import android.view.View
import app.constants.AppConfig
import app.network.RetrofitClient
import app.util.AppPrefs
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.module.home.ui.MainActivity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class HomeConfigTest {

    private val server = BackendServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun firstRunLoadsConfigAndShowsVideoModule() {
        goOnline()
        AppPrefs.baseUrl = server.url
        RetrofitClient() // reads the setting again, as a fresh start of the app does
        AppPrefs.appConfig = "" // a first run: no config stored, none kept from an earlier test
        AppConfig.deviceId = ""
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = main.findViewById<View>(R.id.llKsVideo)!!
        waitFor { AppPrefs.appConfig.isNotEmpty() }
        assertTrue(AppPrefs.appConfig.contains("video_list"))
        assertEquals(View.VISIBLE, video.visibility)
    }

    /** The phone is online (Robolectric's network has no internet capability by default). */
    private fun goOnline() {
        val cm = TestSupport.app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            TestSupport.idle()
        }
    }
}
