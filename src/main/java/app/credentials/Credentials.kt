/*
 * Lets a credential provider report whether it can serve requests here. The framework provider
 * answers true only from API 34, and only when the credential system service exists.
 */
package app.credentials

import android.content.Context
import android.os.Build

interface CredentialProvider {
    fun isAvailableOnDevice(): Boolean
}

/** The platform CredentialManager, present from API 34. */
class FrameworkCredentialProvider(private val context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context.getSystemService(Context.CREDENTIAL_SERVICE) != null
}

open class CredentialOption

class CredentialRequest(val options: List<CredentialOption>)
