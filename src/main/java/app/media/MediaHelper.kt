/*
 * MediaHelper wraps one untyped `value` and, depending on that value's runtime type, acts as a
 * logger, a byte reader over an InputStream, a lifecycle check for a HostFragment, an image
 * resizer writing to an Activity cache, a resource loader factory, an MP4 WebVTT cue parser or a
 * credential provider chooser. Each method casts `value` when called, so the constructor and value
 * must match the methods later used, or the cast fails. Image resizing runs resizeImage, which
 * reads the bounds, computes the target size and decodes with a power-of-two sample size, then
 * saveScaledBitmap, then copies Exif. Credential lookup goes through resolveProvider, which either
 * uses the framework provider or falls back to findCredentialProvider. The companion keeps one
 * lazily created shared instance.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.lifecycle.C
import androidx.lifecycle.LifecycleOwner
import app.collection.CacheMap
import app.credentials.CredentialOption
import app.credentials.CredentialProvider
import app.credentials.CredentialRequest
import app.credentials.FrameworkCredentialProvider
import app.cue.Cue
import app.cue.CueBuilder
import app.debug.DebugLog
import app.exif.ExifSource
import app.fragment.HostFragment
import app.imaging.ExifCopier
import app.loader.Loader
import app.loader.LoaderRegistry
import app.loader.ResourceLoader
import app.loader.ResourceLoaderFactory
import app.logging.Logger2
import app.reader.DataReader
import app.reader.EndOfStreamException
import app.subtitle.ParseOptions
import app.subtitle.SubtitleParser
import app.subtitle.TimedCues
import app.text.CharsetConstants
import app.util.Checks
import app.util.CommonUtils
import app.util.ParsableBytes
import app.util.ResultConsumer
import app.webvtt.CueInfoBuilder
import app.webvtt.WebvttParser
import com.tencent.mm.opensdk.utils.ILog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList

class MediaHelper : ILog, C<Any?>, ResourceLoaderFactory<Int, InputStream>, DataReader, SubtitleParser {
    /**
     * The only state; public and mutable, so callers can replace the backing object after
     * construction, for example on the shared instance.
     */
    @JvmField
    var value: Any? = null

    constructor(value: Any?) {
        this.value = value
    }

    /**
     * Context arguments resolve to this overload at compile time; it stores the value exactly as
     * the Any? constructor does.
     */
    constructor(value: Context) {
        this.value = value
    }

    // Picks the backing object by kind
    constructor(kind: Int) {
        // Any kind not listed falls back to CacheMap(5, 1.0f, false); parse only works with the
        // ParsableBytes chosen here.
        when (kind) {
            5 -> value = CopyOnWriteArrayList<Any?>()
            13 -> value = HashMap<Any?, Any?>()
            16 -> value = LinkedHashSet<Any?>()
            18 -> value = ParsableBytes()
            else -> value = CacheMap(5, 1.0f, false)
        }
    }

    /**
     * Leaves value null, so every method that casts value fails until value is assigned;
     * getInstance builds its instance this way.
     */
    constructor()

    companion object {
        // Volatile so the unlocked first read in getInstance sees a fully constructed object
        // published by another thread.
        @JvmField
        @Volatile
        var instance: MediaHelper? = null

        @JvmField
        var current: MediaHelper? = null

        @JvmStatic
        fun getInstance(): MediaHelper? {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner check stops two threads that both saw null from each creating one.
            if (instance == null) {
                synchronized(MediaHelper::class.java) {
                    if (instance == null) {
                        instance = MediaHelper()
                    }
                }
            }
            return instance
        }

        /**
         * Chooses the credential provider for the request: the OEM provider for a clear-restore
         * request or below API 34, otherwise the framework provider if it is available.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun resolveProvider(helper: MediaHelper, request: Any): CredentialProvider? {
            // Equality with a String; a CredentialRequest object never matches, so only this raw
            // string takes the OEM path here.
            if (request == "androidx.credentials.TYPE_CLEAR_RESTORE_CREDENTIAL") {
                return helper.findCredentialProvider()
            }
            if (request is CredentialRequest) {
                for (option in request.options as List<CredentialOption>) {
                }
            }
            val sdk = Build.VERSION.SDK_INT
            var frameworkProvider: FrameworkCredentialProvider? = null
            // API 34 and above: the framework provider is built on value as a Context, and when it
            // reports unavailable the OEM lookup is used instead.
            if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val candidate = FrameworkCredentialProvider(helper.value as Context)
                if (candidate.isAvailableOnDevice()) {
                    frameworkProvider = candidate
                }
                if (frameworkProvider == null) {
                    return helper.findCredentialProvider()
                }
            } else if (sdk <= Build.VERSION_CODES.TIRAMISU) {
                return helper.findCredentialProvider()
            }
            // Reached only from the API 34+ branch with an available framework provider, because
            // every SDK below 34 returns at the earlier branch.
            return frameworkProvider
        }

        /**
         * Lists the transport types of a network that has internet capability, or "none".
         */
        @JvmStatic
        fun networkTypes(capabilities: NetworkCapabilities?): ArrayList<String> {
            // Several labels can appear together, in check order; a VPN over Wi-Fi yields ["wifi",
            // "vpn"].
            val types = ArrayList<String>()
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                ) {
                    types.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    types.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    types.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    types.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    types.add("bluetooth")
                }
                // The outer check already guarantees internet capability, so "other" is added
                // whenever no listed transport matched.
                if (types.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    types.add("other")
                }
                if (types.isEmpty()) {
                    types.add("none")
                }
                return types
            }
            // Null capabilities or a network without internet capability give ["none"].
            types.add("none")
            return types
        }
    }

    override fun version(): Int {
        return 2
    }

    /**
     * Reads up to `length` bytes from the wrapped input stream, storing
     * results into a byte array.
     *
     * @param bytes  the array to read into
     * @param length the number of bytes to read
     * @return the number of bytes read
     * @exception EndOfStreamException if the stream ended before any byte was read.
     * @throws IOException if an i/o error occurs
     */
    @Throws(IOException::class)
    override fun readFully(bytes: ByteArray, length: Int): Int {
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading into the
        // next free index until length bytes arrive or the stream ends; with 4 bytes left and
        // length 10, it returns 4 without throwing.
        var bytesRead = 0
        var tmpBytesRead = 0
        while (bytesRead < length) {
            tmpBytesRead = (value as InputStream).read(bytes, bytesRead, length - bytesRead)
            if (tmpBytesRead == -1) {
                break
            }
            bytesRead += tmpBytesRead
        }
        // Checking tmpBytesRead as well keeps length 0 from throwing: the loop never runs,
        // tmpBytesRead stays 0 and 0 is returned.
        if (bytesRead == 0 && tmpBytesRead == -1) {
            throw EndOfStreamException()
        }
        return bytesRead
    }

    @Throws(IOException::class)
    override fun readByte(): Short {
        // read yields 0..255 or -1, so the returned Short is always the unsigned byte value.
        val bytes: Int = (value as InputStream).read()
        if (bytes == -1) throw EndOfStreamException()
        return bytes.toShort()
    }

    // Two bytes, big-endian
    @Throws(IOException::class)
    override fun readUInt16(): Int {
        // Operands evaluate left to right, so the first byte read is the high byte: bytes 0x01
        // then 0x02 give 258.
        return (readByte().toInt() shl 8) or readByte().toInt()
    }

    /**
     * All five levels make the same Logger2.log call with no level argument, so the level is not
     * passed on; value must be a Logger2.
     */
    override fun d(tag: String?, msg: String?) {
        Logger2.log(value as Logger2, tag, msg)
    }

    override fun e(tag: String?, msg: String?) {
        Logger2.log(value as Logger2, tag, msg)
    }

    override fun i(tag: String?, msg: String?) {
        Logger2.log(value as Logger2, tag, msg)
    }

    override fun v(tag: String?, msg: String?) {
        Logger2.log(value as Logger2, tag, msg)
    }

    override fun w(tag: String?, msg: String?) {
        Logger2.log(value as Logger2, tag, msg)
    }

    /**
     * Fails when a lifecycle owner arrives while the fragment is flagged to show a dialog.
     *
     * @param owner The observed lifecycle owner
     */
    override fun g(owner: Any?) {
        // A null owner is ignored; a non-null one requires value to be a HostFragment.
        val lifecycleOwner = owner as LifecycleOwner?
        if (lifecycleOwner != null) {
            val fragment = value as HostFragment
            if (fragment.showsDialog) {
                throw IllegalStateException(
                    "Fragment $value did not return a View from onCreateView() or this was called before onCreateView()."
                )
            }
        }
    }

    /**
     * Resizes an image if necessary according to the specified max width and max height values, and
     * the specified image quality.
     *
     * @param imagePath the path to the image to resize
     * @param maxWidth  the maximum width to use
     * @param maxHeight the maximum height to use
     * @param imageQuality the quality to use (0-100)
     * @return the path to the resized image (this may be the same as `imagePath` if resize is
     * not needed.
     */
    fun resizeImage(
        imagePath: String,
        maxWidth: Double?,
        maxHeight: Double?,
        imageQuality: Int
    ): String {
        var outputImagePath = imagePath
        // With inJustDecodeBounds only the dimensions are read and no pixels are allocated; when
        // the file can't be decoded, outWidth and outHeight stay -1, which the check below
        // catches.
        val originalSize = BitmapFactory.Options()
        originalSize.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, originalSize)
        var width = originalSize.outWidth.toFloat()
        var height = originalSize.outHeight.toFloat()
        DebugLog.trace("width", width)
        DebugLog.trace("height", height)
        if (width == -1f || height == -1f) {
            // We can't perform any calculation easily on these numbers, so lets get out of this method
            // preventively
            return outputImagePath
        }
        // If no new width or height were specified, and the quality wasn't specified, then don't do
        // anything
        if (maxWidth == null && maxHeight == null && imageQuality >= 100) {
            return outputImagePath
        }
        try {
            // The last path segment becomes imageName, and saveScaledBitmap uses it to name the
            // output file.
            val pathParts =
                outputImagePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val imageName = pathParts[pathParts.size - 1]
            val originalWidth = width.toDouble()
            val originalHeight = height.toDouble()
            val originalAspectRatio = originalWidth / originalHeight
            // Default to the values of the original image, if maxWidth\Height is null
            var targetWidth = originalWidth
            var targetHeight = originalHeight
            // Max values are rounded and can only lower a dimension: maxWidth 5000 on a 4000-wide
            // image keeps 4000.
            maxWidth?.let { targetWidth = Math.min(originalWidth, Math.round(it).toDouble()) }
            maxHeight?.let { targetHeight = Math.min(originalHeight, Math.round(it).toDouble()) }

            // Uses the unrounded max values, so a maxWidth equal to the original width does not
            // count as a constraint.
            val constrainedByWidth = maxWidth != null && maxWidth < originalWidth
            val constrainedByHeight = maxHeight != null && maxHeight < originalHeight
            if (constrainedByWidth || constrainedByHeight) {
                // Keeps the aspect ratio by shrinking the other side. 4000x3000 with max
                // 1000x1000: heightForMaxWidth 750 is not above 1000, giving 1000x750. With only
                // maxHeight 600: heightForMaxWidth 3000 is above 600, so the width becomes
                // round(600 × 1.333) = 800.
                val widthForMaxHeight = targetHeight * originalAspectRatio
                val heightForMaxWidth = targetWidth / originalAspectRatio
                if (heightForMaxWidth > targetHeight) {
                    targetWidth = Math.round(widthForMaxHeight).toDouble()
                } else {
                    targetHeight = Math.round(heightForMaxWidth).toDouble()
                }
            }
            width = targetWidth.toFloat()
            height = targetHeight.toFloat()
            DebugLog.trace("width", width)
            DebugLog.trace("height", height)
            val options = BitmapFactory.Options()
            val reqHeight = height.toInt()
            val reqWidth = width.toInt()
            val outHeight = originalSize.outHeight
            val outWidth = originalSize.outWidth
            // Finds the largest power of two that keeps the decoded image at least the requested
            // size. 4000x3000 to 1000x750: halves 2000x1500; size 1 passes, 2 passes, 4 passes
            // (1000≥1000, 750≥750), so it stops at 4 and decodes 1000x750.
            var inSampleSize = 1
            if (outHeight > reqHeight || outWidth > reqWidth) {
                val halfHeight = outHeight / 2
                val halfWidth = outWidth / 2
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            options.inSampleSize = inSampleSize
            // If the full decode yields null, the original path is returned and nothing is
            // written.
            val scaledBitmap = BitmapFactory.decodeFile(outputImagePath, options) ?: return outputImagePath
            val constrainedImage =
                saveScaledBitmap(scaledBitmap, width.toDouble(), height.toDouble(), imageQuality, imageName)
            outputImagePath = constrainedImage.path
        } catch (error: IOException) {
            // IOException from writing the scaled file is rethrown unchecked, so callers don't see
            // a checked exception.
            throw RuntimeException(error)
        }
        // Copies Exif from the original file to the new one; a failure is only logged and the
        // resized path is still returned.
        try {
            val origExif =
                ExifSource(imagePath)
            val scaledExif = ExifSource(outputImagePath)
            ExifCopier.copyAttributes(origExif, scaledExif)
        } catch (e: Exception) {
            Log.e("ImageResizer", "Error preserving Exif data on selected image: $e")
        }
        return outputImagePath
    }

    @Throws(IOException::class)
    fun saveScaledBitmap(
        originalBitmap: Bitmap,
        width: Double,
        height: Double,
        imageQuality: Int,
        imageName: String?
    ): File {
        // The bitmap is always rescaled to the exact target size, since inSampleSize only brings
        // it near that size; filtering is off.
        val scaledBitmap =
            Bitmap.createScaledBitmap(originalBitmap, width.toInt(), height.toInt(), false)
        val updatedName = "/scaled_$imageName"
        val stream = ByteArrayOutputStream()

        // Any bitmap with an alpha channel is saved as PNG, for which Android's compress ignores
        // the quality value.
        val compressFormat: Bitmap.CompressFormat = if (scaledBitmap.hasAlpha()) {
            Log.d(
                "ImageResizer",
                "image_picker: compressing is not supported for type PNG. Returning the image with original quality"
            )
            Bitmap.CompressFormat.PNG
        } else {
            Bitmap.CompressFormat.JPEG
        }

        // The whole image is compressed into memory first and written to disk in one call
        // afterwards.
        scaledBitmap.compress(compressFormat, imageQuality, stream)
        // value must be an Activity; the output is cacheDir/scaled_<imageName>, and
        // FileOutputStream truncates any existing file with that name.
        val localCacheDirectory = (value as Activity).cacheDir
        val imageFile = File(localCacheDirectory, updatedName)
        if (!imageFile.parentFile.exists()) {
            imageFile.parentFile.mkdirs()
        }
        val fileOutputStream = FileOutputStream(imageFile)
        // use closes the file stream even when the write throws.
        fileOutputStream.use { it.write(stream.toByteArray()) }
        return imageFile
    }

    @Throws(IOException::class)
    override fun skip(n: Long): Long {
        // Negative counts skip nothing and return 0.
        if (n < 0) {
            return 0
        }
        var remaining = n
        while (remaining > 0) {
            val input = value as InputStream
            val skipped = input.skip(remaining)
            // InputStream.skip may return 0 without being at the end, so one read() probes: -1
            // stops the loop, any other byte counts as one skipped.
            if (skipped > 0) {
                remaining -= skipped
            } else {
                if (input.read() == -1) {
                    break
                } else {
                    remaining--
                }
            }
        }
        // The number actually skipped: asking for 10 with 6 bytes left returns 6.
        return n - remaining
    }

    override fun build(registry: LoaderRegistry): Loader<Int, InputStream> {
        // The registry supplies the Uri-to-InputStream loader that ResourceLoader wraps; value
        // must be Resources.
        val uriLoader = registry.build(Uri::class.java, InputStream::class.java)
        val resources = value as Resources
        return ResourceLoader(resources, uriLoader)
    }

    /**
     * Parses the WebVTT boxes of an MP4 sample into cues and hands them to the consumer.
     */
    override fun parse(
        data: ByteArray,
        offset: Int,
        length: Int,
        options: ParseOptions,
        consumer: ResultConsumer<TimedCues>
    ) {
        val buffer = value as ParsableBytes
        // Setting the limit to offset + length and the position to offset confines every read to
        // the given slice of data.
        buffer.reset(data, offset + length)
        buffer.setPosition(offset)
        val cues = ArrayList<Cue>()
        while (buffer.bytesLeft() > 0) {
            // Each top-level box needs an 8-byte header, a size int then a type int, and its size
            // counts those 8 bytes.
            Checks.checkInput("Incomplete Mp4Webvtt Top Level box header found.", buffer.bytesLeft() >= 8)
            val boxSize = buffer.readInt()
            Checks.checkInput("Invalid Mp4Webvtt Top Level box size found.", boxSize >= 8)
            // 1987343459 is the "vttc" box type
            if (buffer.readInt() == 1987343459) {
                // remaining counts the cue box payload still unread, minus the header already
                // consumed.
                var remaining = boxSize - 8
                var cueText: CharSequence? = null
                var cueBuilder: CueBuilder? = null
                while (remaining > 0) {
                    Checks.checkInput("Incomplete vtt cue box header found.", remaining >= 8)
                    val payloadSize = buffer.readInt()
                    val payloadType = buffer.readInt()
                    remaining -= 8
                    // A child box's size also includes its own 8-byte header; the content must fit
                    // in the bytes left in the buffer.
                    val contentSize = payloadSize - 8
                    Checks.checkInput(
                        "Invalid vtt cue box size found.",
                        contentSize >= 0 && contentSize <= buffer.bytesLeft()
                    )
                    // The text is copied from the backing array at the current position before
                    // skipBytes moves past it.
                    val content = String(buffer.data, buffer.position, contentSize, CharsetConstants.TEXT)
                    buffer.skipBytes(contentSize)
                    remaining -= contentSize
                    // 1937011815 is "sttg" (settings), 1885436268 is "payl" (text)
                    if (payloadType == 1937011815) {
                        val info = CueInfoBuilder()
                        WebvttParser.parseCueSettings(content, info)
                        cueBuilder = info.toCueBuilder()
                    } else if (payloadType == 1885436268) {
                        // Leading and trailing characters at or below space are trimmed before the
                        // cue text is parsed; a later payload box replaces an earlier one.
                        cueText = WebvttParser.parseCueText(null, content.trim { it <= ' ' }, Collections.emptyList())
                    }
                }
                // A cue box without a text child still yields a cue, with empty text.
                if (cueText == null) {
                    cueText = ""
                }
                val cue: Cue
                // When a settings box was seen, its builder keeps the parsed settings and receives
                // the text; otherwise a default CueInfoBuilder supplies the cue.
                if (cueBuilder != null) {
                    cueBuilder.text = cueText
                    cue = cueBuilder.build()
                } else {
                    val info = CueInfoBuilder()
                    info.text = cueText
                    cue = info.toCueBuilder().build()
                }
                cues.add(cue)
                continue
            }
            // Boxes of any other type are skipped by their size minus the 8 header bytes already
            // read.
            buffer.skipBytes(boxSize - 8)
        }
        // The consumer is called exactly once per parse, even with an empty list, and no timing is
        // set here.
        consumer.accept(TimedCues(cues, CommonUtils.TIME_UNSET, CommonUtils.TIME_UNSET))
    }

    /**
     * Returns the single OEM [CredentialProvider] declared by the app's services that is available
     * on the device, or null if there is none or more than one.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun findCredentialProvider(): CredentialProvider? {
        // value must be a Context; a missing package name makes getPackageInfo throw
        // NameNotFoundException to the caller.
        val context = value as Context
        val packageInfo =
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_META_DATA or PackageManager.GET_SERVICES
            )
        val activeProviders = ArrayList<String>()

        // Collects the provider class name from every service whose meta-data has the credential
        // provider key; services without it are ignored.
        packageInfo.services?.forEach {
            it.metaData?.getString("androidx.credentials.CREDENTIAL_PROVIDER_KEY")?.let {
                activeProviders.add(it)
            }
        }

        var mainOemProvider: CredentialProvider? = null

        // Each class must have a public constructor taking a Context; a class that fails to load,
        // construct or cast to CredentialProvider is skipped.
        activeProviders.toList().forEach {
            try {
                val providerClass = Class.forName(it)
                val providerConstructor = providerClass.getConstructor(Context::class.java)
                val providerInstance = providerConstructor.newInstance(context)
                val providerCandidate = providerInstance as CredentialProvider

                // Providers that report unavailable are ignored; a second available one makes the
                // whole lookup return null.
                if (providerCandidate.isAvailableOnDevice()) {
                    if (mainOemProvider == null) {
                        mainOemProvider = providerCandidate
                    } else {
                        Log.i(
                            "CredProviderFactory",
                            "Only one active OEM CredentialProvider allowed"
                        )
                        // forEach is inline, so this return leaves findCredentialProvider itself,
                        // not just the lambda.
                        return null
                    }
                }
            } catch (e: Throwable) {
            }
        }

        return mainOemProvider
    }
}
