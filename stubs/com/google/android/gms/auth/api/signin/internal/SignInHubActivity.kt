// Stand-in for the sign-in library's hub activity, with its lifecycle and view model store.
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore

class SignInHubActivity : Activity(), LifecycleOwner {
    @JvmField val a = LifecycleRegistry(this)
    @JvmField var e: ViewModelStore? = null
    override val lifecycle get() = a
}
