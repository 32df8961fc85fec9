// Stand-in for the task completion source under its short name.
package H4

import tasks.TaskImpl

open class j_2 {
    @JvmField
    val t = TaskImpl<Any?>()

    fun a(e: Exception) = t.setException(e)

    fun b(result: Any?) = t.setResult(result)
}
