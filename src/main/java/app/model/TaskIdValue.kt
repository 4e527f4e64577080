package app.model

/**
 * Sticky EventBus event: TrackEvents.APP_LIST_LOADED once the installed apps are scanned.
 */
class TaskIdValue(private var taskId: Int) : IntValue() {
    override var value: Int
        get() = taskId
        set(value) {
            taskId = value
        }
}
