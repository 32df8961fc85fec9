// Stand-in for the image library's byte-signature and preferences helpers.
package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences

object c_2 {
    @JvmStatic
    fun t(buf: ByteArray, sig: ByteArray) = n(0, buf, sig)

    @JvmStatic
    fun n(offset: Int, buf: ByteArray, sig: ByteArray) =
        offset >= 0 && offset + sig.size <= buf.size && sig.indices.all { buf[offset + it] == sig[it] }

    @JvmStatic
    fun l(context: Context): SharedPreferences =
        context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
}
