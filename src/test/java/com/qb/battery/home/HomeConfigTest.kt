/*
 * Checks that on a first run with no stored config, MainActivity fetches the config from a local
 * BackendServer, stores it, and shows the video module. A server is started with each test
 * instance and stopped after the test.
 */
package com.qb.battery.home

import android.view.View
import app.util.AppPrefs
import com.qb.battery.R
import com.qb.battery.TestSupport
import com.qb.battery.module.home.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class HomeConfigTest {

    private val server = BackendServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun firstRunLoadsConfigAndShowsVideoModule() {
        TestSupport.freshInstall() // a first run: no config stored
        TestSupport.online(server)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The view is looked up before settle, so the assert checks that this same view turns
        // visible once the config arrives.
        val video = main.findViewById<View>(R.id.llKsVideo)!!
        TestSupport.settle()
        // settle waits for the request and its main-thread handling, so the stored config already
        // holds the video_list entry.
        assertTrue(AppPrefs.appConfig.contains("video_list"))
        assertEquals(View.VISIBLE, video.visibility)
    }
}
