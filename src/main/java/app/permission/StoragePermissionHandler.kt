/*
 * Handles storage media permission checks, requests and status queries using one of three rule
 * sets chosen by variant. Variant 0 uses read and write external storage, variant 1 uses read
 * external storage, and any other value uses the READ_MEDIA permissions selected by bits of
 * requestType. k returns true for variant 0 and otherwise checks ACCESS_MEDIA_LOCATION. r builds a
 * permission list and passes it to b on permissionsUtils.h or to t. b maps the current grants to
 * Authorized or Denied.
 */
package app.permission

import android.Manifest
import android.app.Application
import android.content.Context
import B3.c_2
import E1.q_2
import F3.a_2
import o.s0_2

/// 读取存储权限代理
class StoragePermissionHandler(val variant: Int) : q_2() {
    override fun k(context: Context): Boolean {
        return when (variant) {
            0 -> {
                true
            }

            1 -> {
                q_2.l(context, Manifest.permission.ACCESS_MEDIA_LOCATION)
            }

            else -> {
                q_2.l(context, Manifest.permission.ACCESS_MEDIA_LOCATION)
            }
        }
    }

    override fun r(permissionsUtils: s0_2, context: Context, requestType: Int, neverAskAgain: Boolean) {
        when (variant) {
            0 -> {
                val permissions = mutableListOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // If the check passes, the list goes to b on h, which the safe call skips when h
                // is null; otherwise the list goes to t.
                if (hasStoragePermission(context)) {
                    (permissionsUtils.h as a_2?)?.b(permissions)
                } else {
                    t(permissionsUtils, permissions)
                }
            }

            1 -> {
                val permissions = mutableListOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                // When neverAskAgain is true, ACCESS_MEDIA_LOCATION is added, so both the check by
                // o and the fallback to t include it.
                if (neverAskAgain) {
                    permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
                }

                if (o(context, *permissions.toTypedArray())) {
                    (permissionsUtils.h as a_2?)?.b(permissions)
                } else {
                    t(permissionsUtils, permissions)
                }
            }

            else -> {
                val permissions = ArrayList<String>()
                // requestType is a bit mask in which 1 means image, 2 video and 4 audio; for
                // example, 5 (image and audio) yields READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and
                // READ_MEDIA_AUDIO.
                val hasImage = ((requestType and 1) == 1)
                val hasVideo = ((requestType and 2) == 2)
                val hasAudio = ((requestType and 4) == 4)

                // Either the image or the video bit adds both permissions, so requestType 1 alone
                // still requests READ_MEDIA_VIDEO.
                if (hasImage || hasVideo) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                }

                if (hasAudio) {
                    permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
                }

                if (neverAskAgain) {
                    permissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
                }

                if (o(context, *permissions.toTypedArray())) {
                    (permissionsUtils.h as a_2?)?.b(permissions)
                } else {
                    t(permissionsUtils, permissions)
                }
            }
        }
    }

    override fun b(application: Application, requestType: Int): c_2 {
        when (variant) {
            0 -> {
                return when {
                    hasStoragePermission(application) -> c_2.Authorized
                    else -> c_2.Denied

                }

            }

            1 -> {
                return when {
                    o(application, Manifest.permission.READ_EXTERNAL_STORAGE) -> c_2.Authorized
                    else -> c_2.Denied
                }
            }

            else -> {
                val hasImage = ((requestType and 1) == 1)
                val hasVideo = ((requestType and 2) == 2)
                val hasAudio = ((requestType and 4) == 4)

                // Starting true means a requestType with none of the three bits set reports
                // Authorized; unlike r, only the set bits are checked, so requestType 1 checks
                // READ_MEDIA_IMAGES but not READ_MEDIA_VIDEO.
                var isAuth = true
                if (hasImage) isAuth = isAuth && q_2.l(application, Manifest.permission.READ_MEDIA_IMAGES)
                if (hasVideo) isAuth = isAuth && q_2.l(application, Manifest.permission.READ_MEDIA_VIDEO)
                if (hasAudio) isAuth = isAuth && q_2.l(application, Manifest.permission.READ_MEDIA_AUDIO)

                return if (isAuth) c_2.Authorized else c_2.Denied
            }
        }
    }


    fun hasStoragePermission(context: Context): Boolean {
        // Write counts as held when q_2.n returns false for WRITE_EXTERNAL_STORAGE or when q_2.l
        // returns true for it, while read must pass q_2.l.
        val hasWrite = !q_2.n(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
            q_2.l(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasRead = q_2.l(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        return hasWrite && hasRead
    }

}
