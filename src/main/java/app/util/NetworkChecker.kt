package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.qb.battery.App

object NetworkChecker {
    private val context get() = App.instance
    /**
     * Resolved once on first use of this object, so App.instance must already be set.
     */
    private val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    fun isConnected(): Boolean {
        // Returns false when there is no active network or its capabilities are unavailable.
        connectivityManager.activeNetwork?.apply {
            connectivityManager.getNetworkCapabilities(this)?.apply {
                return hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        return false
    }
}
