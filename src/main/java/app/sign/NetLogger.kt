package app.sign

import okhttp3.logging.HttpLoggingInterceptor

/**
 * Drops every message, so a logging interceptor using this logger prints nothing.
 */
class NetLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // Discards HTTP log output.
    }
}
