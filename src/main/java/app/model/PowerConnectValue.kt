package app.model

/**
 * Posted by BatteryReceiver when power is connected or disconnected.
 */
class PowerConnectValue(var powerConnected: Boolean) : IntValue()
