/*
 * Tests static helpers on CommonUtils: start of day, blocking waits on tasks, image-type sniffing
 * from header bytes, preference lookup with a default, byte and string helpers, exception details,
 * notification delegation and subtitle segment output. Waits that may not run on the main thread
 * are asserted inside a pool task. The test then blocks on that task, so any failure there
 * surfaces through get.
 */
package app.util

import android.app.NotificationManager
import app.cue.Cue
import app.subtitle.ParseOptions
import app.subtitle.TimedCues
import app.util.CommonUtils.Companion.charPairValue
import app.util.CommonUtils.Companion.isContinuationByte
import app.util.CommonUtils.Companion.uriToSha1Key
import com.bumptech.glide.c_2
import com.hyphenate.chat.EMContact
import errors.DetailedException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import preferences.Key
import preferences.PreferenceValues
import subtitles.TimedTextTrack
import tasks.TaskImpl
import java.io.BufferedInputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.Base64
import java.util.Calendar
import java.util.concurrent.*

private typealias U = CommonUtils

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    @Test
    fun todayStartIsMidnight() {
        val c = Calendar.getInstance().apply { timeInMillis = U.getTodayStartTime() }
        assertEquals(listOf(0, 0, 0, 0), listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).map(c::get))
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR))
    }

    @Test
    fun awaitsTasksOffMainThread() {
        // Awaiting on the test's main thread throws, so the remaining checks run on a pool thread,
        // limited to 10 s overall.
        assertThrows(IllegalStateException::class.java) { U.awaitTask(U.forResult(1)) }
        val pool = Executors.newCachedThreadPool()
        pool.submit {
            assertEquals(7, U.awaitTask(U.forResult(7)))
            assertEquals(42, U.awaitTask(U.submitTask(pool) { Thread.sleep(50); 42 }))
            // A failure inside the task comes back as an ExecutionException carrying the original
            // IOException as its cause.
            val failed = U.submitTask(pool) { Thread.sleep(50); throw IOException("x") }
            assertTrue(assertThrows(ExecutionException::class.java) { U.awaitTask(failed) }.cause is IOException)
            val late = TaskImpl<Any?>()
            // A task nobody completes times out after 20 ms. Completing it later from the pool
            // lets a 5 s wait return ok.
            assertThrows(TimeoutException::class.java) { U.awaitTaskWithTimeout(late, 20, TimeUnit.MILLISECONDS) }
            pool.execute { Thread.sleep(50); late.setResult("ok") }
            assertEquals("ok", U.awaitTaskWithTimeout(late, 5, TimeUnit.SECONDS))
            // A canceled task throws CancellationException even though a result was set.
            val canceled = TaskImpl<Any?>().apply { canceled = true; setResult(null) }
            assertThrows(CancellationException::class.java) { U.awaitTask(canceled) }
        }.get(10, TimeUnit.SECONDS)
    }

    private val String.y get() = toByteArray()
    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun detectsImageTypes() {
        // Shared WebP prefix: the byte after VP8 picks the variant. vp8x appends four zero bytes
        // and then one flags byte.
        val webp = "RIFF\u0000\u0000\u0000\u0000WEBPVP8".y
        fun vp8x(flags: Int) = webp + "X".y + ByteArray(4) + b(flags)
        // Expected types line up with the inputs one to one. The last three inputs are an unknown
        // header, a single byte, and an extended WebP header cut short, and each gives UNKNOWN.
        assertEquals("[JPEG, PNG, GIF, BMP, ICO, WEBP_SIMPLE, WEBP_LOSSLESS, WEBP_EXTENDED, WEBP_EXTENDED_WITH_ALPHA, WEBP_ANIMATED, AVIF, HEIF, DNG, DNG, UNKNOWN, UNKNOWN, UNKNOWN]",
            listOf(b(0xFF, 0xD8, 0xFF, 0xE0), b(0x89, 0x50, 0x4E, 0x47, 13, 10, 26, 10), "GIF89a".y, "BM__".y, b(0, 0, 1, 0, 1),
                webp + " ".y + ByteArray(9), webp + "L".y + ByteArray(9), vp8x(0), vp8x(0x10), vp8x(0x12),
                b(0, 0, 0, 28) + "ftypavif".y, b(0, 0, 0, 24) + "ftypheic".y, "II*\u0000".y, "MM\u0000*".y,
                b(3, 0, 8, 0), b(0xFF), webp + "X".y).map { U.getImageType(it.inputStream()) }.toString())
        // After sniffing, the buffered stream is back at its start, so the first byte can be read
        // again.
        val marked = BufferedInputStream(b(0xFF, 0xD8, 0xFF, 1).inputStream())
        U.getImageType(marked)
        assertEquals(0xFF, marked.read())
    }

    @Test
    fun smallHelpers() {
        val k = Key("a")
        // A missing key and a key mapped to null both fall back to the default d.
        assertEquals(listOf(1, "d", "d"), listOf(k, Key("n"), Key("x")).map { U.getValueOrDefault(PreferenceValues(mapOf(k to 1, Key("n") to null)), it, "d") })
        assertEquals(listOf(true, false, false, true), listOf(0x7F, 0x80, 0xBF, 0xC0).map { it.toByte().isContinuationByte() })
        // 12514 equals 97 * 128 + 98, from 'a' and 'b'. A one-character string has no second char,
        // so it throws.
        assertEquals(12514, "ab".charPairValue(0))
        assertThrows(StringIndexOutOfBoundsException::class.java) { "a".charPairValue(0) }
        val key = object : cache.CacheKey { override val uriString = "https://a/b" }
        // The expected key is the URL-safe, unpadded Base64 encoding of the SHA-1 digest of the
        // URI string.
        val sha = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest("https://a/b".y))
        assertEquals(sha, key.uriToSha1Key())
        // DetailedException yields its three fields. Other exceptions yield the simple name, the
        // toString text, the cause and the stack trace.
        assertEquals(listOf("c", "m", 1), U.getExceptionDetails(DetailedException("c", "m", 1)))
        assertTrue(U.getExceptionDetails(IOException("x")).toString().startsWith("[IOException, java.io.IOException: x, Cause: null, Stacktrace: java.io.IOException: x\n\tat "))
        // remark appears in the map only when it is set.
        assertEquals(listOf(mapOf("userId" to "u"), mapOf("userId" to "u", "remark" to "r")), listOf(null, "r").map { U.contactToMap(EMContact("u").apply { remark = it }) })
    }

    @Test
    fun delegatesNotificationsOnce() {
        val ctx = RuntimeEnvironment.getApplication()
        val nm = ctx.getSystemService(NotificationManager::class.java)!!
        // The first call sets the delegate and stores the initialized flag in preferences. After
        // the delegate is cleared, a second call leaves it unset because the flag is already
        // stored.
        U.initNotificationDelegation(ctx)
        assertEquals("com.google.android.gms", nm.notificationDelegate)
        assertTrue(c_2.l(ctx).getBoolean("proxy_notification_initialized", false))
        nm.setNotificationDelegate(null)
        U.initNotificationDelegation(ctx)
        assertNull(nm.notificationDelegate)
    }

    @Test
    fun outputsSegmentsWithWrapAround() {
        val a = listOf(Cue("A"))
        val bb = listOf(Cue("B"))
        // cuesAt returns the cues of the last event at or before the time. indexAfter returns the
        // first event strictly later, or -1 if there is none.
        class Track(val times: List<Long>, val cues: List<List<Cue>>) : TimedTextTrack {
            override fun timeAt(index: Int) = times[index]
            override fun cuesAt(timeUs: Long) = cues.getOrElse(times.indexOfLast { it <= timeUs }) { emptyList() }
            override fun eventCount() = times.size
            override fun indexAfter(timeUs: Long) = times.indexOfFirst { it > timeUs }
        }
        val track = Track(listOf(0, 10, 20), listOf(a, bb, emptyList()))
        val out = ArrayList<TimedCues>()
        // Starting at 15 with the flag on, output begins at 15 with B for 5, then wraps to A from
        // 0 to 10 and B from 10 to 15. With default options, A and B are each output in full, up
        // to the last event at 20.
        U.outputSegments(track, ParseOptions(15, true), out::add)
        U.outputSegments(track, ParseOptions(), out::add)
        assertEquals(listOf(TimedCues(bb, 15, 5), TimedCues(a, 0, 10), TimedCues(bb, 10, 5), TimedCues(a, 0, 10), TimedCues(bb, 10, 10)), out)
        // A one-event track has no later event to end segment 0, so outputSegment throws.
        assertThrows(IllegalStateException::class.java) { U.outputSegment(Track(listOf(0), listOf(a)), 0, out::add) }
    }
}
