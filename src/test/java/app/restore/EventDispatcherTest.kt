/*
 * Tests EventDispatcher, a lifecycle observer whose behaviour depends on which constructor built
 * it. A hand-made owner exposes its LifecycleRegistry, saved-state registry and view-model store
 * directly. Each test adds dispatchers with add, replays events with on, and then inspects the
 * registry, the store or the thrown error.
 */
package app.restore

import android.os.Bundle
import androidx.lifecycle.*
import androidx.lifecycle.Lifecycle.Event
import androidx.lifecycle.Lifecycle.Event.*
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retained.RetainedInstances

/**
 * Counts every construction in the companion's made. The constructor is private, so the test never
 * creates one itself, and a count of 1 shows the dispatcher built it from the saved class name.
 */
class Comp private constructor() : AutoRecreatedComponent, j_2 { init { made++ }; companion object { var made = 0 } }

/**
 * Events reach only observers added before on is called, because on feeds them to the
 * LifecycleRegistry one by one, in order.
 */
class Owner(state: Bundle?) : RegistryOwner, ViewModelStoreOwner {
    override val lifecycle = LifecycleRegistry(this)
    override val stateRegistry = StateRegistry(state)
    override val viewModelStore = ViewModelStore()
    fun on(vararg e: Event) = apply { e.forEach(lifecycle::handleLifecycleEvent) }
    fun add(o: LifecycleObserver) = apply { lifecycle.addObserver(o) }
}

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {
    /**
     * Saved-state key for the restart bundle. restart stores a one-element classes_to_restore list
     * under it.
     */
    val key = "androidx.savedstate.Restarter"
    val comp = Comp::class.java.name
    fun state(k: String, b: Bundle) = Bundle().apply { putBundle(k, b) }
    fun restart(name: String) = state(key, Bundle().apply { putStringArrayList("classes_to_restore", arrayListOf(name)) })
    /**
     * Builds a fresh owner from s, attaches a dispatcher built from that owner, and fires one
     * event, which is ON_CREATE by default.
     */
    fun kind0(s: Bundle?, e: Event = ON_CREATE) = Owner(s).run { add(EventDispatcher(this)).on(e) }

    @Test
    fun kind0RecreatesAndAttaches() {
        val o = Owner(restart(comp))
        val vm = object : ViewModel() {}
        o.viewModelStore.a["vm"] = vm
        o.add(EventDispatcher(o)).on(ON_CREATE, ON_START)
        assertEquals(1, Comp.made)
        assertSame(o.stateRegistry, vm.registry)
        // Recreation is scheduled only once ON_START has also arrived. The second owner gets
        // ON_CREATE alone, so its flag stays false.
        assertTrue(o.stateRegistry.recreationScheduled)
        assertFalse(kind0(restart(comp)).stateRegistry.recreationScheduled)
        // Starting without ON_CREATE fails an assertion. A keyed bundle without the class list
        // throws IllegalStateException, and an unknown class name is reported by name.
        assertThrows(AssertionError::class.java) { kind0(null, ON_START) }
        assertThrows(IllegalStateException::class.java) { kind0(state(key, Bundle())) }
        assertEquals("Class x.Y wasn't found", assertThrows(RuntimeException::class.java) { kind0(restart("x.Y")) }.message)
    }

    @Test
    fun kind1FailsOnlyWithAdapters() {
        // An empty adapter array lets ON_CREATE through. A dispatcher holding one null adapter
        // throws on the next event.
        val o = Owner(null).add(EventDispatcher(arrayOf<GeneratedAdapter>())).on(ON_CREATE)
        o.add(EventDispatcher(1, arrayOfNulls<GeneratedAdapter>(1)))
        assertThrows(NullPointerException::class.java) { o.on(ON_START) }
    }

    @Test
    fun kind2RestoresOnCreateOnly() {
        val o = Owner(state("p", Bundle().apply { putInt("n", 7) }))
        val q = Q_2(o.stateRegistry, "p")
        // The dispatcher restores q's bundle under key p on ON_CREATE, which is why n reads 7.
        // Reaching a fresh owner with ON_START first throws with the quoted message.
        o.add(EventDispatcher(q)).on(ON_CREATE, ON_START)
        assertEquals(7, q.restored!!.getInt("n"))
        assertEquals("Next event must be ON_CREATE, it was ON_START",
            assertThrows(IllegalStateException::class.java) { Owner(null).add(EventDispatcher(q)).on(ON_START) }.message)
    }

    @Test
    fun kind3RestoresOrMakesStore() {
        // Starts a sign-in hub activity whose retained non-configuration instance is kept, then
        // attaches a kind-3 dispatcher and sends ON_START. A retained store is reused as is, and
        // without one a new store is put in e.
        fun hub(kept: Any?) = Robolectric.buildActivity(SignInHubActivity::class.java).setup().get().apply {
            shadowOf(this).setLastNonConfigurationInstance(kept)
            a.addObserver(EventDispatcher(3, this)); a.handleLifecycleEvent(ON_START)
        }
        val store = ViewModelStore()
        assertSame(store, hub(RetainedInstances(store)).e)
        val h = hub(null)
        assertNotNull(h.e)
        // After e is cleared, ON_STOP leaves it null rather than creating another store.
        h.apply { e = null; a.handleLifecycleEvent(ON_STOP) }
        assertNull(h.e)
    }

    @Test
    fun otherKindsCastOnStop() {
        // ON_CREATE passes with these kinds. On ON_STOP, the dispatcher given an empty string as
        // its target fails a cast.
        val o = Owner(null).add(EventDispatcher(4, object : components.StopAwareComponent {}))
        o.add(EventDispatcher(5, "")).on(ON_CREATE)
        assertThrows(ClassCastException::class.java) { o.on(ON_STOP) }
    }
}
