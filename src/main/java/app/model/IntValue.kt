/*
 * Base event holder with one Int value, starting at 0, that subclasses may override.
 */
package app.model

open class IntValue {
    open var value = 0
}
