// Stand-in for media-player and chat-wrapper internals that share the short package X6.
package X6

import android.net.Uri
import G0.C
import java.security.MessageDigest
import java.util.Base64

class o_2 {
    @JvmField var b: Int
    @JvmField var c: Any?
    @JvmField var d: Any?
    private var last: G0.D_2? = null

    constructor(status: Int, headers: G0.o_2, body: String) {
        b = status
        c = headers
        d = body
    }

    constructor(owner: G0.n_2) {
        b = 0
        c = null
        d = owner
    }

    fun s(method: Int, uri: Uri?, extra: List<String> = emptyList()) {
        val owner = d as G0.n_2
        val builder = C0.b_2(owner.c, owner.k, b)
        builder.f(extra)
        val request = G0.D_2(method, builder.g(), uri)
        G0.n_2.j(owner)[b++] = request
        last = request
        owner.i.c(listOf("${C.h(method)} $uri RTSP/1.0") + request.c.a.entries().map { "${it.key}: ${it.value}" } + "" + "")
    }

    fun w(uri: Uri?, session: String?) = s(4, uri)

    fun v() {
        val owner = d as G0.n_2
        val r = last!!
        val (user, pass) = owner.j!!
        val n = owner.n
        fun md5(s: String) = encoding.HexEncoder.encode(MessageDigest.getInstance("MD5").digest(s.toByteArray()))
        val auth = if (n.a == 1) "Basic " + Base64.getEncoder().encodeToString("$user:$pass".toByteArray()) else
            "Digest username=\"$user\", realm=\"${n.realm}\", nonce=\"${n.nonce}\", uri=\"${r.uri}\", response=\"" +
                md5(md5("$user:${n.realm}:$pass") + ":${n.nonce}:" + md5("${C.h(r.b)}:${r.uri}")) + "\"" + (n.opaque?.let { ", opaque=\"$it\"" } ?: "")
        s(r.b, r.uri, listOf("Authorization: $auth"))
    }
}

open class D1_2(@JvmField var b: Any?, @JvmField var c: Any?) {
    fun m(value: Any?) = app.chat.ResultHelper.post(app.task.TaskRunnable(10, this, value))
}

class q0_2(@JvmField var b: Any?)

class m0_2(@JvmField var c: Any?)
