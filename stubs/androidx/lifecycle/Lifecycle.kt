// Stand-in for the lifecycle runtime: view models, their store, the saved-state helpers and a dispatching registry.
package androidx.lifecycle

import android.os.Bundle
import app.restore.StateRegistry

abstract class ViewModel {
    @JvmField var registry: StateRegistry? = null
    @JvmField var lifecycle: Lifecycle? = null
}

class ViewModelStore {
    @JvmField val a: MutableMap<String, ViewModel> = HashMap()
}

interface ViewModelStoreOwner {
    val viewModelStore: ViewModelStore
}

interface j_2

object P_2 {
    @JvmStatic
    fun a(viewModel: ViewModel, registry: StateRegistry, lifecycle: Lifecycle) {
        if (viewModel.registry == null) {
            viewModel.registry = registry
            viewModel.lifecycle = lifecycle
        }
    }
}

class Q_2(private val registry: StateRegistry, private val key: String) {
    var restored: Bundle? = null
    private var done = false

    fun b() {
        if (!done) restored = registry.consumeRestoredState(key)
        done = true
    }
}

class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashSet<LifecycleObserver>()
    override var currentState = State.INITIALIZED

    /**
     * Unlike the library's LifecycleRegistry, which replays events to bring a newly added observer
     * up to the current state, this registry only stores it.
     */
    override fun addObserver(observer: LifecycleObserver) {
        observers.add(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    fun b(observer: LifecycleObserver) = removeObserver(observer)

    fun handleLifecycleEvent(event: Event) {
        currentState = event.targetState
        for (o in observers.toList()) if (o in observers) (o as? LifecycleEventObserver)?.onStateChanged(owner, event)
    }
}
