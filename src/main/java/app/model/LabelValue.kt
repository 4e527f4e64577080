/*
 * Adds a nullable label to IntValue's Int value; the label starts null.
 */
package app.model

class LabelValue : IntValue() {
    var label: String? = null
}
