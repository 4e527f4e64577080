/*
 * Replaces any earlier click listener, since a view holds only one.
 */
package app.view

import android.view.View

/**
 * Runs action on each click of this view.
 */
fun View.clicks(action: () -> Unit) {
    setOnClickListener { action() }
}
