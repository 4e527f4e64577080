/*
 * Adds a nullable text to IntValue's Int value; the text starts null.
 */
package app.model

class TextValue : IntValue() {
    var text: String? = null
}
