/*
 * Extends LifecycleOwner with access to a StateRegistry for saved state.
 */
package app.restore

import androidx.lifecycle.LifecycleOwner

interface RegistryOwner : LifecycleOwner {
    val stateRegistry: StateRegistry
}
