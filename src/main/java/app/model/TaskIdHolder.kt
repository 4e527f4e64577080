package app.model

/**
 * EventBus event carrying one of the TrackEvents codes as its value.
 */
class TaskIdHolder(private var taskId: Int) : IntValue() {
    override var value: Int
        get() = taskId
        set(value) {
            taskId = value
        }
}
