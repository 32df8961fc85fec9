// Stand-in for the RTSP client internals of the media player (message utilities, client, headers, parsers).
package G0

import android.net.Uri
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableListMultimap
import java.io.OutputStream
import java.util.regex.Pattern
import n0.F_2 as ParserException

/**
 * Parses and formats RTSP text. C matches request and status lines and maps method names to codes
 * starting at 1. It turns Session timeouts in seconds into milliseconds, defaulting to 60000, and
 * splits user info into credentials while stripping it from URIs. It classes WWW-Authenticate
 * headers as Basic (1) or Digest (2, which needs a nonce). E_2 turns npt ranges into milliseconds,
 * with -1 for an open end. F_2 resolves relative RTP-Info urls against the session URI, and I_2
 * folds SDP lines into a session with one child per m= line. Malformed input throws through
 * ParserException.c.
 */
object C {
    @JvmField val a: Pattern = Pattern.compile("([A-Z_]+) (\\S+) RTSP/1\\.0")
    @JvmField val b: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)")
    @JvmField val h = "\r\n"
    private val methods = listOf("ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN")

    fun a(name: String): Int = methods.indexOf(name).also { require(it >= 0) { "Unknown RTSP method $name" } } + 1

    fun b(public: String?): List<Int> = public?.split(',')?.map { a(it.trim()) } ?: emptyList()

    fun c(session: String): B_2 {
        val m = Regex("([^;\\s]+)(?:;\\s*timeout=(\\d+))?").matchEntire(session.trim()) ?: throw ParserException.c(session, null)
        return B_2(m.groupValues[1], m.groupValues[2].toLongOrNull()?.times(1000) ?: 60000)
    }

    fun d(uri: Uri): Pair<String, String>? =
        uri.userInfo?.split(':', limit = 2)?.takeIf { it.size == 2 }?.let { it[0] to it[1] }

    fun e(header: String): Auth {
        val p = Regex("(\\w+)=\"?([^\",]*)\"?").findAll(header).associate { it.groupValues[1] to it.groupValues[2] }
        return when {
            header.startsWith("Basic ") -> Auth(1, p["realm"] ?: "", "", null)
            header.startsWith("Digest ") && p["nonce"] != null -> Auth(2, p["realm"] ?: "", p["nonce"]!!, p["opaque"])
            else -> throw ParserException.c("Invalid WWW-Authenticate header $header", null)
        }
    }

    fun f(uri: Uri): Uri = if (uri.userInfo == null) uri else uri.buildUpon().encodedAuthority(uri.encodedAuthority!!.substringAfter('@')).build()

    fun h(method: Int): String = methods[method - 1]
}

class Auth(@JvmField var a: Int, @JvmField val realm: String, @JvmField val nonce: String, @JvmField val opaque: String?)

fun interface SessionListener {
    fun F(message: String, cause: Throwable?)
}

class n_2(@JvmField var a: SessionListener, uri: Uri, @JvmField var c: String?, out: OutputStream) {
    @JvmField var g = X6.o_2(this)
    @JvmField var h: Uri? = C.f(uri)
    @JvmField var i = z_2(Q6.e_2(this), out)
    @JvmField var j: Pair<String, String>? = C.d(uri)
    @JvmField var k: String? = null
    lateinit var n: Auth
    @JvmField var o = 0
    @JvmField var q = false
    private val pending = HashMap<Int, D_2>()

    companion object {
        fun a(c: n_2) = c.g
        fun c(c: n_2) = c.h
        fun f(c: n_2, e: Exception) = c.a.F(e.message ?: "", e)
        fun j(c: n_2) = c.pending
    }
}

class D_2(@JvmField var b: Int, @JvmField var c: o_2, @JvmField val uri: Uri? = null)

class o_2(builder: C0.b_2) {
    @JvmField val a: ImmutableListMultimap<String, String> =
        ImmutableListMultimap.builder<String, String>().apply { builder.m.forEach { (k, v) -> putAll(k, v) } }.build()

    fun a() = a

    fun c(name: String): String? = a.get(b(name)).lastOrNull()

    companion object {
        private val known = listOf("Accept", "Authorization", "Content-Base", "Content-Length", "Content-Type", "CSeq", "Location", "Public", "Range", "RTP-Info", "Session", "Transport", "User-Agent", "WWW-Authenticate")
        fun b(name: String) = known.firstOrNull { it.equals(name, true) } ?: name
    }
}

class z_2(@JvmField var a: Q6.e_2, out: OutputStream) {
    @JvmField var f = false
    @JvmField val c = HashMap<Any?, Any?>()
    private val sender = B4.m0_2(out, this)

    fun c(lines: List<*>) = app.task.TaskRunnable(16, sender, lines.joinToString(C.h).toByteArray()).run()
}

class E_2(@JvmField val startMs: Long, @JvmField val endMs: Long) {
    companion object {
        @JvmField val c = E_2(0, -1)
        fun a(range: String): E_2 {
            val m = Regex("npt=(now|[\\d.]+)-([\\d.]*)").matchEntire(range.trim()) ?: throw ParserException.c(range, null)
            fun ms(s: String) = if (s.isEmpty()) -1 else (s.toDouble() * 1000).toLong()
            return E_2(if (m.groupValues[1] == "now") 0 else ms(m.groupValues[1]), ms(m.groupValues[2]))
        }
    }
}

class F_2(@JvmField val uri: Uri, @JvmField val seq: Int, @JvmField val rtpTime: Long) {
    companion object {
        fun a(session: Uri?, rtpInfo: String): ImmutableList<F_2> = ImmutableList.copyOf(rtpInfo.split(',').map { part ->
            val p = part.split(';').associate { it.substringBefore('=').trim() to it.substringAfter('=', "").trim() }
            val url = p["url"] ?: throw ParserException.c(part, null)
            val uri = Uri.parse(url).takeIf { it.scheme != null } ?: session!!.buildUpon().appendEncodedPath(url).build()
            F_2(uri, p["seq"]?.toIntOrNull() ?: -1, p["rtptime"]?.toLongOrNull() ?: -1)
        })
    }
}

class H_2 {
    @JvmField val attributes = LinkedHashMap<String, String>()
    @JvmField val media = ArrayList<H_2>()
}

class I_2 {
    companion object {
        fun a(sdp: String): H_2 {
            val session = H_2()
            var cur = session
            for (line in sdp.split(Regex("\r?\n")).filter { it.isNotEmpty() }) {
                if (line.length < 2 || line[1] != '=') throw ParserException.c("Malformed SDP line: $line", null)
                val v = line.substring(2)
                when (line[0]) {
                    'm' -> { cur = H_2(); cur.attributes["m"] = v; session.media.add(cur) }
                    'a' -> cur.attributes[v.substringBefore(':')] = v.substringAfter(':', "")
                    else -> cur.attributes[line[0].toString()] = v
                }
            }
            return session
        }
    }
}

class B_2(@JvmField val id: String, @JvmField val timeoutMs: Long)

class v_2(message: String) : A0.y_2(message)
