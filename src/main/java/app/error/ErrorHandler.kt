/*
 * Turns a throwable into at most one toast: HTTP and I/O failures with a non-null message show the
 * generic network-error string, ApiException goes through its code check, and any other throwable
 * is silently ignored.
 */
package app.error

import app.ui.showToast
import com.qb.battery.R
import com.qb.battery.App
import retrofit2.HttpException
import java.io.IOException

object ErrorHandler {
    fun handle(e: Throwable) {
        when (e) {
            is HttpException -> {
                if (e.message != null) {
                    App.instance.getString(R.string.common_network_error).showToast()
                }
            }

            is IOException -> if (e.message != null) {
                App.instance.getString(R.string.common_network_error).showToast()
            }

            is ApiException -> handleApiError(e)
        }
    }

    private fun handleApiError(e: ApiException) {
        // Codes 401, 402, 403 and 10000 show nothing; any other code shows the exception's msg, or
        // the generic network-error string when msg is null.
        when (e.getErrorCode()) {
            401, 402, 403 -> {}
            10000 -> {}
            else -> getErrorMessage(e).showToast()
        }
    }

    private fun getErrorMessage(e: ApiException): String {
        if (e.msg != null) return e.msg
        return App.instance.getString(R.string.common_network_error)
    }

}
