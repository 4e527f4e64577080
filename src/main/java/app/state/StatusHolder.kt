package app.state

/**
 * Every field is mutable and starts at zero, null or false.
 */
class StatusHolder {
	var count = 0
	var label: String? = null
	var size = 0.0
	var selected = false
}
