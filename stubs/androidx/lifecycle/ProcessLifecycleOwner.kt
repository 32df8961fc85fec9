// Stand-in for the process-wide lifecycle owner, with its counters and flags public.
package androidx.lifecycle

class ProcessLifecycleOwner : LifecycleOwner {
    var resumedCounter = 0
    var startedCounter = 0
    var pauseSent = true
    var stopSent = true
    val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
}
