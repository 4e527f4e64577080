/*
 * Task event with progress and state fields, plus two companion keys drawn at random once per
 * process.
 */
package app.model

import java.util.UUID

class TaskRecord(taskId: Int) : IntValue() {
    var taskId: Int = 0
    var progress: Int = 0
    var state: Int = 0

    init {
        // 构造参数只写入基类的 value
        value = taskId
    }

    companion object {
        val progressSessionKey: Int = UUID.randomUUID().hashCode()

        val downloadSessionKey: Int = UUID.randomUUID().hashCode()
    }
}
