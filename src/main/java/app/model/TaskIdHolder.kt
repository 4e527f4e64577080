package app.model

/**
 * value reads from and writes to the private taskId.
 */
class TaskIdHolder(private var taskId: Int) : IntValue() {
    override var value: Int
        get() = taskId
        set(value) {
            taskId = value
        }
}
