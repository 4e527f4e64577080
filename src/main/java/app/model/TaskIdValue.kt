package app.model

/**
 * Reads and writes of value go to the private taskId.
 */
class TaskIdValue(private var taskId: Int) : IntValue() {
    override var value: Int
        get() = taskId
        set(value) {
            taskId = value
        }
}
