/*
 * Exercises the static helpers on e_2 one by one with hand-built inputs and checks the values,
 * maps and exceptions they return. It runs under Robolectric, so Android resources, CookieManager
 * and WebView are available. Tests that change the shared static field a set it back to -1 before
 * they end. The cookie test registers handlers on an EngineMessenger, drives them by sending
 * Dart-side messages, and collects the replies in order.
 */
package com.bumptech.glide

import android.content.ContextWrapper
import android.content.res.Resources
import android.webkit.CookieManager
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import cookies.ChatMessageHandler
import decoder.InputBuffer
import decoding.DecodeResult
import entities.AssetEntity
import entities.AssetPathEntity
import media.MediaType
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import poolconfig.PoolConfig
import poolfactory.PoolFactory
import poolfactory.PoolParams
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class E2Test {
    @Test
    fun userIdIsLookedUpThenCached() {
        // Starting from -1 means no value is cached yet, so the first a() call is expected to
        // return 0 and leave 0 in the field.
        e_2.a = -1
        assertEquals(0, e_2.a())
        assertEquals(0, e_2.a)
        // Once the field holds a non-negative value, a() is expected to return that value
        // unchanged.
        e_2.a = 7
        assertEquals(7, e_2.a())
        // Resets the static field so its value does not carry into other tests.
        e_2.a = -1
    }

    @Test
    fun stringResourceByNameAndHashedName() {
        val app = RuntimeEnvironment.getApplication()
        // Under Robolectric, the framework string named ok in package android reads OK, so b looks
        // strings up by resource name.
        assertEquals("OK", e_2.b(app, "android", "ok"))
        // Both an empty name and an unknown name must give null rather than throw.
        assertNull(e_2.b(app, "android", ""))
        assertNull(e_2.b(app, "android", "no_such_name"))
        // With real resources, no string carries the prefixed name that c builds from abc, so the
        // result is null.
        assertNull(e_2.c(app, "android", "k_", "abc"))
        val r = app.resources
        val res = object : Resources(r.assets, r.displayMetrics, r.configuration) {
            // This override answers only for one fixed name and returns 0 for every other name.
            // The next assertion therefore passes only if c asks for exactly that name when given
            // the prefix k_ and the input abc.
            override fun getIdentifier(name: String?, type: String?, pkg: String?) =
                if (name == "k_ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad") android.R.string.ok else 0
        }
        // The ContextWrapper hands c the patched Resources, so its lookup reaches the override
        // above.
        assertEquals("OK", e_2.c(object : ContextWrapper(app) { override fun getResources() = res }, "android", "k_", "abc"))
    }

    @Test
    fun nonNegativeCheck() {
        e_2.d("n", 0)
        // The whole message is checked: the name, then the rejected value in parentheses.
        assertEquals("n (-1) must be >= 0", assertThrows(IllegalArgumentException::class.java) { e_2.d("n", -1) }.message)
    }

    @Test
    fun assetAndPathMaps() {
        // The id is expected back as the string 7, and a duration of 12345 as 12L, which is whole
        // units of 1000 with the remainder dropped.
        val a = e_2.e(AssetEntity(7, duration = 12345))
        assertEquals("7", a["id"])
        assertEquals(12L, a["duration"])
        // There are 13 keys and no mimeType key. The key is left out when the entity has no mime
        // type and included when it has one, as the next line checks.
        assertEquals(listOf(13, false), listOf(a.size, a.containsKey("mimeType")))
        assertEquals("image/png", e_2.e(AssetEntity(1, mimeType = "image/png"))["mimeType"])
        // f is expected to put the per-asset maps, in input order, in a list under data.
        assertEquals(listOf(a), e_2.f(listOf(AssetEntity(7, duration = 12345)))["data"])
        // The path with assetCount 0 is expected to be dropped and the other two kept in input
        // order. Only the path given 99 gains modified, as a Long, and isAll follows the fourth
        // argument.
        val g = e_2.g(listOf(AssetPathEntity("0", "e", 0), AssetPathEntity("1", "a", 3, true, 99), AssetPathEntity("2", "b", 1)))["data"]
        assertEquals(listOf(mapOf("id" to "1", "name" to "a", "assetCount" to 3, "isAll" to true, "modified" to 99L),
            mapOf("id" to "2", "name" to "b", "assetCount" to 1, "isAll" to false)), g)
    }

    @Test
    fun rangeCondition() {
        // min and max come back as Long, and the string TRUE counts as true for ignore.
        val c = e_2.h(mapOf("min" to 1, "max" to 5, "ignore" to "TRUE"))
        assertEquals(listOf(1L, 5L, true), listOf(c.min, c.max, c.ignore))
        // A missing ignore key gives false.
        assertFalse(e_2.h(mapOf("min" to 1, "max" to 5)).ignore)
        // A max given as the Double 5.0 is rejected with NumberFormatException rather than
        // truncated to 5.
        assertThrows(NumberFormatException::class.java) { e_2.h(mapOf("min" to 1, "max" to 5.0)) }
    }

    @Test
    fun bufferPoolAndHashCombine() {
        // With a size of 3, each acquired buffer has a capacity of 16384, and the fourth acquire
        // gives null instead of a new buffer.
        val pool = e_2.i(PoolFactory(PoolConfig(PoolParams(3))))
        repeat(3) { assertEquals(16384, pool.acquire()!!.capacity()) }
        assertNull(pool.acquire())
        // The factory must wrap a PoolConfig; wrapping PoolParams directly makes i fail with
        // ClassCastException.
        assertThrows(ClassCastException::class.java) { e_2.i(PoolFactory(PoolParams(3))) }
        // Worked numbers: l(1, null) is 31 and l(2, "a") is 62 plus the hash of "a", so the result
        // is 31 times the first value plus the second value's hashCode, with null counting as 0.
        assertEquals(31, e_2.l(1, null))
        assertEquals(62 + "a".hashCode(), e_2.l(2, "a"))
    }

    @Test
    fun filterOptionFromMap() {
        val data = mapOf("video" to mapOf("title" to true,
            "size" to mapOf("minWidth" to 1, "maxWidth" to 2, "minHeight" to 3, "maxHeight" to 4, "ignoreSize" to true),
            "duration" to mapOf("min" to 5, "max" to 6, "allowNullable" to true)))
        // For VIDEO only the video section is read, and every size and duration field plus the
        // title flag is expected to be copied.
        val o = e_2.m(data, MediaType.VIDEO)
        val s = o.sizeConstraint!!
        val d = o.durationConstraint!!
        assertEquals(listOf(1, 2, 3, 4, true, 5, 6, true), listOf(s.minWidth, s.maxWidth, s.minHeight, s.maxHeight, s.ignoreSize, d.min, d.max, d.allowNullable))
        assertTrue(o.showTitle)
        // The map has no image section, so the IMAGE option has no size constraint.
        assertNull(e_2.m(data, MediaType.IMAGE).sizeConstraint)
    }

    @Test
    fun cookieChannels() {
        val m = embedding.EngineMessenger()
        val accepted = mutableListOf<Any>()
        // Only the third-party call is overridden, so the flag that arrives can be recorded; every
        // other call runs the base handler.
        val h = object : ChatMessageHandler(webview.ProxyApiRegistrar(m)) {
            override fun setAcceptThirdPartyCookies(manager: CookieManager, webView: WebView, accept: Boolean) { accepted += accept }
        }
        e_2.o(m, h)
        val p = "dev.flutter.pigeon.webview_flutter_android.CookieManager."
        val replies = mutableListOf<Any?>()
        // Sends the arguments as a list on the prefix plus method channel and records each reply
        // in arrival order.
        fun send(ch: String, vararg args: Any?) = m.dartSend(p + ch, listOf(*args)) { replies += it }
        val cm = CookieManager.getInstance()
        send("instance", 5L)
        // The instance call is expected to store the CookieManager singleton in the registrar
        // under the identifier 5.
        assertSame(cm, h.registrar.instances[5L])
        send("setCookie", cm, "https://a.example", "k=v")
        assertEquals("k=v", cm.getCookie("https://a.example"))
        send("removeAllCookies", cm)
        assertNull(cm.getCookie("https://a.example"))
        send("setAcceptThirdPartyCookies", cm, WebView(RuntimeEnvironment.getApplication()), true)
        assertEquals(listOf(true), accepted)
        // Each successful call replies with a one-element list: null for the void calls and true
        // for removeAllCookies.
        assertEquals(listOf(listOf(null), listOf(null), listOf(true), listOf(null)), replies)
        // setCookie without its url and value is expected to reply with a three-element list
        // instead.
        send("setCookie", cm)
        assertEquals(3, (replies.last() as List<*>).size)
        // Passing null unregisters the handlers, so a later send gets a null reply.
        e_2.o(m, null)
        send("instance", 6L)
        assertNull(replies.last())
    }

    @Test
    fun groupReadAckMap() {
        assertEquals(mapOf("msgId" to "m", "ack_id" to "a", "from" to "u", "count" to 2, "timestamp" to 9L),
            e_2.p(com.hyphenate.chat.EMGroupReadAck("m", "a", "u", 2, 9L, null)))
        assertEquals("c", e_2.p(com.hyphenate.chat.EMGroupReadAck("m", "a", "u", 2, 9L, "c"))["content"])
    }

    @Test
    fun decoderTakesOnlyBuffersAtPositionZero() {
        val r = DecodeResult()
        val d = object : e_2() { override fun k(input: InputBuffer, buffer: ByteBuffer) = r }
        assertSame(r, d.j(InputBuffer(ByteBuffer.allocate(4))))
        assertThrows(IllegalArgumentException::class.java) { d.j(InputBuffer(ByteBuffer.allocate(4).position(1))) }
        assertThrows(IllegalArgumentException::class.java) { d.j(InputBuffer(ByteBuffer.allocateDirect(4))) }
    }
}
