package app.error

/**
 * Only the code (through getErrorCode) and msg can be read from outside; data is kept private.
 */
class ApiException(code: Int, message: String?, data: Any?) :
    RuntimeException(message) {
    private val errorCode: Int = code
    val msg: String? = message
    private val data: Any? = data

    fun getErrorCode(): Int = errorCode
}
