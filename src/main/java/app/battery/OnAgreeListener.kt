/*
 * Declares a one-method callback that a caller implements to proceed.
 */
package app.battery

/**
 * Called once the user accepts the privacy terms.
 */
interface OnAgreeListener {
    fun onAgree()
}
