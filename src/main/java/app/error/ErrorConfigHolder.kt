package app.error

/**
 * Code of the ApiException that BaseObserver raises when the device is offline.
 */
object ErrorConfigHolder {
    var offlineErrorCode: Int = 11
}
