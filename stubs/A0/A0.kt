// Stand-in for media-player and chat-wrapper internals that share the short package A0.
package A0

import java.io.IOException

open class y_2 : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}

object A_2 {
    fun m(owner: Any?, key: String, value: Any?) = app.task.MapUtils.eventMap(owner, key, value)
}

class u_2(@JvmField var c: X6.q0_2)

class m_2(@JvmField var b: Registry)

class Registry {
    @JvmField val d = HashMap<Any?, Any?>()
}

class k_2(@JvmField var m: Any?)
