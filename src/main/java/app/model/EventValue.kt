package app.model

/**
 * EventBus event; TrackEvents.REFRESH_NOTIFICATION makes CleanService refresh its notification.
 */
class EventValue(var event: Int) : IntValue()
