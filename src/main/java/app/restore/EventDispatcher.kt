/*
 * Reacts to lifecycle events in a way chosen by kind, which the three secondary constructors set
 * to 1, 0 or 2, and the primary constructor can set to any value. Kind 0 waits for ON_CREATE,
 * unregisters itself, and rebuilds the components named in the restored state, handling the
 * owner's view models after each one. Kind 2 also unregisters on ON_CREATE and then calls its
 * provider. Kind 3 sets up the activity's view model store, and kind 1 rejects non-empty adapter
 * arrays. Because kinds 0 and 2 remove themselves first, they act at most once per registration.
 */
package app.restore

import androidx.lifecycle.GeneratedAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.P_2
import androidx.lifecycle.Q_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.j_2
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import components.StopAwareComponent
import java.lang.reflect.Constructor
import retained.RetainedInstances

class EventDispatcher(val kind:Int,val target:Any) : LifecycleEventObserver {
    constructor(generatedAdapters: Array<GeneratedAdapter>):
            this(1,generatedAdapters){

            }
    constructor(owner:RegistryOwner)
            :this(0,owner){

    }

    constructor(provider: Q_2):
            this(2,provider)

    /**
     * Key passed to consumeRestoredState when reading the saved bundle of class names.
     */
    private val KEY = "androidx.savedstate.Restarter"
    /**
     * Bundle key for the ArrayList<String> of class names; if that list is missing, an
     * IllegalStateException is thrown.
     */
    private val CLASSES_KEY = "classes_to_restore"

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(kind){
            3-> {
                // The store is filled only while the field is null. The store from the last
                // non-configuration instance is preferred, and a fresh ViewModelStore is the
                // fallback, so a retained store is reused across a configuration change.
                val activity=target as SignInHubActivity
                if (activity.e == null) {
                    val instances = activity.getLastNonConfigurationInstance() as RetainedInstances?
                    if (instances != null) {
                        activity.e = instances.viewModelStore
                    }
                    if (activity.e == null) {
                        activity.e =
                            ViewModelStore()
                    }
                }
                activity.a.b(this)
            }
            1->{
                // The event is ignored here, and an empty array passes through with no effect.
                val adapters=target as Array<GeneratedAdapter>
                // Any adapter in the array makes this observer fail with a NullPointerException
                if (adapters.size > 0) {
                    throw NullPointerException()
                }
                if (adapters.size > 0) {
                    throw NullPointerException()
                }

            }
            0-> {
                // Any other event reaching this branch raises an AssertionError, and nothing is
                // restored.
                if (event != Lifecycle.Event.ON_CREATE) {
                    throw AssertionError("Next event must be ON_CREATE")
                }
                // The observer removes itself before any work, so even if a later step throws, the
                // restore is not attempted again by this observer.
                source.lifecycle.removeObserver(this)
                val owner = target as RegistryOwner
                // A null bundle means nothing was saved, and the branch ends with no work.
                val savedState = owner.stateRegistry.consumeRestoredState(KEY)
                // Recreates every component listed in the restored state
                if(savedState!=null){
                    val classNames: ArrayList<String>? = savedState.getStringArrayList(CLASSES_KEY)
                    if (classNames == null) {
                        throw IllegalStateException(
                            ("Bundle with restored state for the component " +
                                    "\"$KEY\" must contain list of strings by the key " +
                                    "\"$CLASSES_KEY\"")
                        )
                    }
                    for (className in classNames) {
                        val clazz: Class<out AutoRecreatedComponent>
                        try {
                            // Passing false loads the class without running its static
                            // initializers. asSubclass throws ClassCastException, which is not
                            // caught here, when the class does not extend AutoRecreatedComponent.
                            clazz = Class.forName(className, false, EventDispatcher::class.java.classLoader)
                                .asSubclass(AutoRecreatedComponent::class.java)
                        } catch (e: ClassNotFoundException) {
                            throw RuntimeException("Class $className wasn't found", e)
                        }
                        val constructor: Constructor<out AutoRecreatedComponent?>
                        try {
                            constructor = clazz.getDeclaredConstructor()
                        } catch (e: NoSuchMethodException) {
                            throw IllegalStateException(
                                (("Class " + clazz.simpleName + " must have default " +
                                        "constructor in order to be automatically recreated")), e
                            )
                        }
                        // This lets a private no-argument constructor be called.
                        constructor.isAccessible = true
                        var instance: AutoRecreatedComponent? = null
                        try {
                            // Any exception from construction, including one thrown by the
                            // constructor itself, is wrapped in a RuntimeException that names the
                            // class.
                            instance = constructor.newInstance()
                        } catch (e: Exception) {
                            throw RuntimeException("Failed to instantiate $className", e)
                        }
                        instance as j_2
                        // The owner must also be a ViewModelStoreOwner; otherwise check throws an
                        // IllegalStateException with this message.
                        check(owner is ViewModelStoreOwner) {
                            "Internal error: OnRecreation should be registered only on components " + "that implement ViewModelStoreOwner"
                        }
                        val viewModelStore = (owner as ViewModelStoreOwner).viewModelStore
                        val savedStateRegistry = owner.stateRegistry
                        val viewModels = viewModelStore.a
                        // The loop walks a copy of the keys, so the map can change while it runs;
                        // the !! turns a missing or null entry into a NullPointerException.
                        for (key in HashSet(viewModels.keys)) {
                            val viewModel: ViewModel? = viewModels[key]
                            P_2.a(viewModel!!, savedStateRegistry, owner.lifecycle)
                        }
                        // Recreation is scheduled only when the store holds at least one view
                        // model. This runs once per class name: with two names and a non-empty
                        // store, it is scheduled twice, and with an empty store, never.
                        if (HashSet(viewModels.keys).isNotEmpty()) {
                            savedStateRegistry.scheduleRecreation()
                        }
                    }
                }
            }
            2->{
                // Unlike kind 0, a wrong event here raises an IllegalStateException that names the
                // event actually received.
                if (event != Lifecycle.Event.ON_CREATE) {
                    throw IllegalStateException(
                        ("Next event must be ON_CREATE, it was $event")
                    )
                }
                source.lifecycle.removeObserver(this)
                val provider=target as Q_2
                provider.b()
            }
            else->{
                // The remaining kinds react only to ON_STOP, and then only cast target to
                // StopAwareComponent, which throws ClassCastException if the target is another
                // type.
                if (event == Lifecycle.Event.ON_STOP) {
                    target as StopAwareComponent
                }
            }
        }

    }
}
