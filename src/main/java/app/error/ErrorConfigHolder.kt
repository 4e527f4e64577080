/*
 * Keeps one error code as shared state that any code can read.
 */
package app.error

/**
 * Process-wide mutable value; it starts at 11 and any code may reassign it.
 */
object ErrorConfigHolder {
    var offlineErrorCode: Int = 11
}
