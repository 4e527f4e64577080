package app.error

/**
 * Only the code (through getErrorCode) and msg can be read from outside; dta is kept private.
 */
class ApiException(code: Int, message: String?, dta: Any?) :
    RuntimeException(message) {
    private val errorCode: Int = code
    val msg: String? = message
    private val data: Any? = dta

    fun getErrorCode(): Int = errorCode
}
