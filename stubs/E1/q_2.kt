// Stand-in for the permission library's base permission delegate.
package E1

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import o.s0_2

/**
 * Subclasses make each permission decision; the helpers check each grant separately and request
 * through the activity with code 3001.
 */
abstract class q_2 {
    abstract fun k(context: Context): Boolean

    abstract fun r(permissionsUtils: s0_2, context: Context, requestType: Int, neverAskAgain: Boolean)

    abstract fun b(application: Application, requestType: Int): B3.c_2

    fun o(context: Context, vararg permissions: String) = permissions.all { l(context, it) }

    fun t(permissionsUtils: s0_2, permissions: List<String>) {
        (permissionsUtils.b as Activity?)?.requestPermissions(permissions.toTypedArray(), 3001)
    }

    companion object {
        fun l(context: Context, permission: String) =
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

        fun n(context: Context, permission: String) = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.contains(permission) == true
    }
}
