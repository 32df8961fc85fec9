/*
 * Tests for MediaHelper, whose constructor overloads wrap different inputs: a byte stream reader,
 * a logger, a host fragment, an activity for image resizing, a context for credential providers,
 * resources for a loader and an integer for an MP4 WebVTT parser. Each test builds the helper from
 * the matching argument and checks returned values, Android log output or thrown exceptions.
 * Robolectric shadows supply the package manager, network capabilities and bitmap decoding these
 * paths rely on.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.content.pm.*
import android.graphics.*
import android.media.ExifInterface
import android.net.NetworkCapabilities.*
import android.os.Bundle
import androidx.lifecycle.*
import app.credentials.*
import app.cue.Cue
import app.fragment.HostFragment
import app.loader.LoaderRegistry
import app.logging.Logger2
import app.reader.EndOfStreamException
import app.subtitle.*
import app.util.CommonUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*

class OnProvider(c: Context) : CredentialProvider { override fun isAvailableOnDevice() = true }
/**
 * It reports itself unavailable, so the lookup must skip it and choose OnProvider.
 */
class OffProvider(c: Context) : CredentialProvider { override fun isAvailableOnDevice() = false }

@RunWith(RobolectricTestRunner::class)
class MediaHelperTest {
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun readsStreamLogsAndChecksDialog() {
        val r = MediaHelper(ByteArrayInputStream(byteArrayOf(0x12, 0x34, -1, 1, 2, 3, 4)))
        // Reads are big-endian: 0x12 0x34 gives 18*256+52 = 4660, and byte -1 reads as unsigned
        // 255. A negative skip moves 0, and skip(2) consumes 1 and 2.
        assertEquals(listOf(4660, 255, 0, 2), listOf(r.readUInt16(), r.readByte().toInt(), r.skip(-1).toInt(), r.skip(2).toInt()))
        val buf = ByteArray(9)
        // With 3 and 4 left, readFully(buf, 0) reads nothing, readFully(buf, 9) returns the 2
        // bytes left and skip(3) at the end returns 0. A read or readFully that finds no byte at
        // all throws EndOfStreamException.
        assertEquals(listOf(0, 2, 0), listOf(r.readFully(buf, 0), r.readFully(buf, 9), r.skip(3).toInt()))
        assertThrows(EndOfStreamException::class.java) { r.readFully(buf, 1) }
        assertThrows(EndOfStreamException::class.java) { r.readByte() }
        MediaHelper(Logger2()).w("WX", "hello")
        // The logger-wrapping helper writes to the Android log under the given tag.
        assertEquals("hello", ShadowLog.getLogsForTag("WX").single().msg)
        val owner = object : LifecycleOwner { override val lifecycle: Lifecycle get() = error("") }
        // g accepts null, or an owner when the fragment is flagged false; a fragment flagged true
        // with an owner throws "did not return a View".
        MediaHelper(HostFragment(true)).g(null)
        MediaHelper(HostFragment(false)).g(owner)
        assertTrue(assertThrows(IllegalStateException::class.java) { MediaHelper(HostFragment(true)).g(owner) }.message!!.contains("did not return a View"))
    }

    @Test
    fun resizesImageIntoCacheWithExif() {
        // Decoding rejects non-image data, so the text file below is not treated as an image.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val src = File(activity.filesDir, "photo.jpg")
        src.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(src.path).apply { setAttribute(ExifInterface.TAG_MAKE, "Acme"); saveAttributes() }
        val helper = MediaHelper(activity as Any?)
        // A maximum width of 100 on a 400x300 image keeps the 4:3 ratio, giving 100x75. The output
        // goes to the cache dir with a scaled_ prefix and keeps the EXIF make.
        val out = helper.resizeImage(src.path, 100.0, null, 80)
        assertEquals(File(activity.cacheDir, "scaled_photo.jpg").path, out)
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(out, opts)
        assertEquals(100 to 75, opts.outWidth to opts.outHeight)
        assertEquals("Acme", ExifInterface(out).getAttribute(ExifInterface.TAG_MAKE))
        // With no size limits and quality 100, the original path comes back.
        assertEquals(src.path, helper.resizeImage(src.path, null, null, 100))
        val txt = File(activity.filesDir, "a.txt").apply { writeText("text") }
        // A file that does not decode as an image comes back unchanged.
        assertEquals(txt.path, helper.resizeImage(txt.path, 100.0, 100.0, 50))
    }

    @Test
    fun choosesCredentialProvider() {
        val pkg = shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName)
        fun service(cls: String) = ServiceInfo().apply { applicationInfo = pkg.applicationInfo; metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", cls) } }
        // Provider classes are read from service metadata, and a missing class or an unavailable
        // provider is skipped.
        pkg.services = arrayOf(service("no.Such"), service(OffProvider::class.java.name), service(OnProvider::class.java.name))
        val helper = MediaHelper(ctx)
        // The clear-restore type picks the OEM provider; other types fall back to
        // FrameworkCredentialProvider.
        assertTrue(MediaHelper.resolveProvider(helper, "androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL") is OnProvider)
        assertTrue(MediaHelper.resolveProvider(helper, "other") is FrameworkCredentialProvider)
        // Two available OEM providers make the lookup return null and log a message.
        pkg.services = pkg.services!! + service(OnProvider::class.java.name)
        assertNull(helper.findCredentialProvider())
        assertEquals("Only one active OEM CredentialProvider allowed", ShadowLog.getLogsForTag("CredProviderFactory").single().msg)
    }

    @Test
    fun listsNetworkTypes() {
        fun caps(vararg transports: Int, internet: Boolean = true) = ShadowNetworkCapabilities.newInstance().also {
            if (internet) shadowOf(it).addCapability(NET_CAPABILITY_INTERNET)
            transports.forEach { t -> shadowOf(it).addTransportType(t) }
        }
        // Null capabilities or no internet give none, internet without a transport gives other,
        // and output order is wifi, vpn, mobile whatever the insertion order.
        assertEquals("[[none], [none], [other], [wifi, vpn, mobile]]", listOf(null, caps(TRANSPORT_WIFI, internet = false), caps(), caps(TRANSPORT_CELLULAR, TRANSPORT_VPN, TRANSPORT_WIFI)).map(MediaHelper::networkTypes).toString())
    }

    @Test
    fun loadsResourceThroughItsUri() {
        // A package named android is installed so that the framework drawable resolves through its
        // URI; the other id loads null.
        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply { packageName = "android"; applicationInfo = ApplicationInfo() })
        val loader = MediaHelper(ctx.resources).build(LoaderRegistry(ctx))
        assertTrue(loader.load(android.R.drawable.ic_delete)!!.use { it.read() } >= 0)
        assertNull(loader.load(0x7f0fffff))
    }

    /**
     * The box starts with a four-byte size covering the 8-byte header plus the body, followed by
     * the type; the size lives in the last byte, so it must stay under 256.
     */
    private fun box(type: String, body: String = "") = "\u0000\u0000\u0000${(8 + body.length).toChar()}$type$body"

    private fun parse(s: String, offset: Int = 0, length: Int = s.length): List<Cue> {
        var got: TimedCues? = null
        // Latin-1 maps each char to exactly one byte, and every parse is checked to carry no
        // duration.
        MediaHelper(18).parse(s.toByteArray(Charsets.ISO_8859_1), offset, length, ParseOptions()) { got = it }
        assertEquals(CommonUtils.TIME_UNSET, got!!.durationUs)
        return got!!.cues.map { it.copy(text = it.text.toString()) }
    }

    @Test
    fun parsesMp4Webvtt() {
        val sttg = box("sttg", "align:start line:10%,end position:20%,line-right size:50% vertical:rl bad:1 line:x")
        val data = "\t\t" + box("vttc", sttg + box("payl", " <v Bob><b>Hi</b></v> &lt;3 &amp;amp;\nthere ")) + box("vtte") + box("vttc") + "xyz"
        // Offset 2 skips the tabs and the length drops the trailing "xyz". Tags are stripped, &lt;
        // and &amp; are decoded once and outer whitespace is trimmed; vtte adds no cue and an
        // empty vttc gives an empty one.
        assertEquals(listOf(Cue("Hi <3 &amp;\nthere", "start", 0.1f, "fraction", "end", 0.2f, "end", 0.5f, "rl"), Cue("")), parse(data, 2, data.length - 5))
        fun fails(msg: String, data: String) = assertEquals(msg, assertThrows(IllegalArgumentException::class.java) { parse(data) }.message)
        // Four bytes cannot hold a box header.
        fails("Incomplete Mp4Webvtt Top Level box header found.", "abcd")
        // A declared size of 4 is smaller than the 8-byte header.
        fails("Invalid Mp4Webvtt Top Level box size found.", "\u0000\u0000\u0000\u0004abcd")
        fails("Incomplete vtt cue box header found.", box("vttc", "abcd"))
        // An inner size of 100 is larger than the bytes left in the cue box.
        fails("Invalid vtt cue box size found.", box("vttc", "\u0000\u0000\u0000dpayl"))
    }
}
