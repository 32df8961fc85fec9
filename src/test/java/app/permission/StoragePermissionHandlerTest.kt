/*
 * Robolectric tests for StoragePermissionHandler, built from an integer variant, check which
 * storage and media permissions it checks, requests or reports for a type. Permissions are granted
 * through the shadow application, so each test starts with none and adds only what it names.
 * Requests are read back from the shadow activity's most recent permission request.
 */
package app.permission

import android.Manifest.permission.*
import android.app.Activity
import B3.c_2.*
import o.s0_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoragePermissionHandlerTest {
    val app = RuntimeEnvironment.getApplication()
    val act = Robolectric.buildActivity(Activity::class.java).setup().get()
    fun grant(vararg p: String) = shadowOf(app).grantPermissions(*p)
    fun h(v: Int) = StoragePermissionHandler(v)
    fun asked() = shadowOf(act).lastRequestedPermission.requestedPermissions.toList()
    /**
     * Runs the request path with a callback that stores whatever it receives. Null means the
     * callback stored nothing during the call, and the assertions pair that result with a recorded
     * permission request.
     */
    fun r(v: Int, type: Int, never: Boolean): List<String>? {
        var got: List<String>? = null
        h(v).r(s0_2(act, F3.a_2 { got = it }), app, type, never)
        return got
    }

    @Test
    fun mediaLocationCheckedPastVariant0() {
        assertTrue(h(0).k(app))
        assertFalse(h(1).k(app))
        grant(ACCESS_MEDIA_LOCATION)
        assertTrue(h(2).k(app))
    }

    @Test
    fun requestsMissingOrReportsGranted() {
        // With nothing granted, variant 0 and type 0 deliver nothing and instead request read and
        // write. Variant 2 and type 5 request the three media permissions plus media location.
        assertNull(r(0, 0, false))
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), asked())
        assertNull(r(2, 5, true))
        assertEquals(listOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO, ACCESS_MEDIA_LOCATION), asked())
        // Variant 2 with type 0 returns an empty list straight away, so the callback fires and no
        // request is recorded.
        assertEquals(listOf<String>(), r(2, 0, false))
        grant(READ_EXTERNAL_STORAGE)
        // Even after read is granted, variant 1 delivers nothing and asks for read together with
        // media location.
        assertNull(r(1, 0, true))
        assertEquals(listOf(READ_EXTERNAL_STORAGE, ACCESS_MEDIA_LOCATION), asked())
    }

    @Test
    fun statusFollowsGrants() {
        assertEquals(Denied, h(1).b(app, 0))
        grant(READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES)
        assertEquals(listOf(Authorized, Authorized, Denied, Authorized), listOf(h(1).b(app, 0), h(2).b(app, 1), h(2).b(app, 3), h(2).b(app, 8)))
    }

    @Test
    fun storageNeedsWriteTheManifestAsks() {
        // Read alone does not satisfy hasStoragePermission for variant 0. Adding write turns its
        // status into Authorized.
        grant(READ_EXTERNAL_STORAGE)
        assertFalse(h(0).hasStoragePermission(app))
        grant(WRITE_EXTERNAL_STORAGE)
        assertEquals(Authorized, h(0).b(app, 0))
    }
}
