package app.model

/**
 * event is kept apart from value, which stays 0 unless assigned.
 */
class EventValue(var event: Int) : IntValue()
