// Stand-in for the tasks library's blocking await.
package c3

object a_2 {
    @JvmStatic
    fun b(task: tasks.Task<*>): Any? = app.util.CommonUtils.awaitTask(task)
}
