/*
 * Exposes H4.j_2's t as a typed Task and forwards setResult to b and setException to a.
 */
package app.completion

import tasks.Task

class CompletionSource<T> : H4.j_2() {
    @Suppress("UNCHECKED_CAST")
    val task: Task<T>
        get() = t as Task<T>

    fun setResult(r: T?) = b(r)

    fun setException(e: Exception) = a(e)
}
