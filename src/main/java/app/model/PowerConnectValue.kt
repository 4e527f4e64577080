package app.model

/**
 * The flag is kept apart from value, which stays 0 unless assigned.
 */
class PowerConnectValue(var powerConnected: Boolean) : IntValue()
