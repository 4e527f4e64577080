package app.state

/**
 * One group row of the rubbish list: its title, size in bytes and check state.
 */
class StatusHolder {
	var count = 0
	var label: String? = null
	var size = 0.0
	var selected = false
}
