/*
 * Gathers static helpers for blocking on tasks, creating tasks, detecting an image format from a
 * stream's first bytes, turning a timed-text track into cue segments, and small conversions such
 * as cache keys, exception details and contact maps. awaitTask and awaitTaskWithTimeout attach a
 * LatchCallback, block on its latch, and then pass the task to getTaskResult, which turns
 * cancellation or failure into exceptions. outputSegments calls outputSegment once per event
 * index, and both treat TIME_UNSET as "no start time". getImageType reads the header once and
 * tests the buffer against each signature in a fixed order, so the first match decides the format.
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import android.util.Base64
import android.util.Log
import cache.CacheKey
import app.media.LatchCallback
import checks.Checks
import com.bumptech.glide.c_2
import com.hyphenate.chat.EMContact
import errors.DetailedException
import functions.Sink
import imageformat.HeaderParserHolder
import imageformat.ImageFormat
import imageformat.ImageFormats
import imageformat.ImageSignatures
import logging.Logger2
import app.chat.NotificationDelegationTask
import preferences.Key
import preferences.PreferenceValues
import runnables.TaskRunnable
import streams.StreamUtils
import subtitles.CueSegment
import subtitles.OutputSettings
import subtitles.TimedTextTrack
import tasks.CompletionSource
import tasks.Task
import tasks.TaskExecutors
import tasks.TaskImpl
import tasks.TaskListener
import tasks.TaskListenerWrapper
import webp.ImageSignatureMatcher
import java.io.InputStream
import java.io.Serializable
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Subclasses must supply the three abstract members; the companion helpers need no instance.
 */
abstract class CommonUtils {

    abstract fun buildKey(index: Int, items: ArrayList<*>, flag: Boolean): String

    abstract fun getSourceName(): String

    abstract fun isSuccessful(): Boolean

    companion object {
        /**
         * Volatile, so a write from one thread is seen by reads on other threads without extra
         * locking.
         */
        @Volatile
        @JvmField
        var initialized = false

        // Marker for a time that was not set
        const val TIME_UNSET = -9223372036854775807L

        @JvmStatic
        fun getTodayStartTime(): Long {
            // Sets the current time, in the default time zone, back to local midnight; for
            // example, 15:42:10.500 becomes 00:00:00.000 of the same day in epoch millis. Any
            // exception is logged and 0 is returned instead of being thrown.
            return try {
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                calendar.set(Calendar.MILLISECOND, 0)
                calendar.timeInMillis
            } catch (e: Exception) {
                Logger2.e("TimeUtils", "getTodayStartTime error", e)
                0L
            }
        }

        /**
         * Blocks the calling thread until the task ends and then returns getTaskResult's value. A
         * call from the main thread fails before any other check. A task that is already complete
         * returns at once, without any listener being added.
         */
        @JvmStatic
        fun <T> awaitTask(task: Task<T>): T? {
            //如果当前线程是主线程抛出异常  否则await会阻塞主线程
            if (Looper.getMainLooper() === Looper.myLooper()) {
                throw java.lang.IllegalStateException("Must not be called on the main application thread")
            }
            Checks.checkThread()
            Checks.checkNotNull(task, "Task must not be null")
            if (task.isComplete()) {
                return getTaskResult(task)
            } else {
                // One callback is attached as the success listener, the failure listener and a
                // wrapped general listener, all on the direct executor. The thread then waits on
                // that callback's latch.
                val latchCallback = LatchCallback(3)
                val executor = TaskExecutors.direct
                task.addSuccessListener(executor, latchCallback)
                task.addFailureListener(executor, latchCallback)
                // Any Task that is not a TaskImpl fails here with ClassCastException, because the
                // listener list is reached through the concrete type.
                val taskImpl = task as TaskImpl<*>
                taskImpl.listeners.add(TaskListenerWrapper(executor, latchCallback as TaskListener))
                taskImpl.notifyListeners()
                (latchCallback.latch as CountDownLatch).await()
                return getTaskResult(task)
            }
        }

        /**
         * Does the same as awaitTask, but takes a TaskImpl directly, so no cast is needed, and
         * waits no longer than timeout in timeUnit.
         */
        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
        fun <T> awaitTaskWithTimeout(task: TaskImpl<T>, timeout: Long, timeUnit: TimeUnit): T? {
            if (Looper.getMainLooper() === Looper.myLooper()) {
                throw IllegalStateException("Must not be called on the main application thread")
            } else {
                Checks.checkThread()
                Checks.checkNotNull(task, "Task must not be null")
                Checks.checkNotNull(timeUnit, "TimeUnit must not be null")
                if (task.isComplete()) {
                    return getTaskResult(task)
                } else {
                    val latchCallback = LatchCallback(3)
                    val executor = TaskExecutors.direct
                    task.addSuccessListener(executor, latchCallback)
                    task.addFailureListener(executor, latchCallback)
                    task.listeners.add(TaskListenerWrapper(executor, latchCallback as TaskListener))
                    task.notifyListeners()
                    val countDownLatch: CountDownLatch = latchCallback.latch as CountDownLatch
                    // await returns false once the time runs out; with 500 and MILLISECONDS the
                    // wait ends after half a second and TimeoutException is thrown instead of a
                    // result.
                    if (countDownLatch.await(timeout, timeUnit)) {
                        return getTaskResult(task)
                    } else {
                        throw TimeoutException("Timed out waiting for Task")
                    }
                }
            }
        }

        /**
         * Returns the new task right after handing the TaskRunnable to the executor, so the
         * callable may not have run yet. The caller gets the value through listeners or by
         * awaiting off the main thread.
         */
        @JvmStatic
        fun submitTask(executor: Executor, callable: Callable<*>): TaskImpl<Any?> {
            Checks.checkNotNull(executor, "Executor must not be null")
            val taskImpl = TaskImpl<Any?>()
            executor.execute(TaskRunnable(taskImpl, callable, false, 15))
            return taskImpl
        }

        @JvmStatic
        fun forResult(o: Any?): TaskImpl<Any?> {
            val taskImpl = TaskImpl<Any?>()
            taskImpl.setResult(o)
            return taskImpl
        }

        /**
         * Reads up to maxHeaderLength bytes and tests them in this order: WebP, JPEG, PNG, GIF,
         * BMP, ICO, AVIF, HEIF, binary XML, DNG. Each branch first checks that bytesRead covers
         * its signature, because the bytes past bytesRead stay zero from ByteArray creation and
         * must not count toward a match.
         */
        @JvmStatic
        fun getImageType(inputStream: InputStream): ImageFormat {
            val holder = HeaderParserHolder.lazyInstance.value
            val holderMax = holder.maxHeaderLength
            val headerBuf = ByteArray(holderMax)
            // If the stream supports mark, the header is read and then reset in finally, so the
            // caller can decode from byte 0 even when reading throws. Otherwise the bytes are
            // consumed and the stream stays advanced by bytesRead.
            val bytesRead = inputStream.markSupported().let {
                if (it) {
                    try {
                        inputStream.mark(holderMax)
                        StreamUtils.readFully(inputStream, headerBuf, holderMax)
                    } finally {
                        inputStream.reset()
                    }
                } else {
                    StreamUtils.readFully(inputStream, headerBuf, holderMax)
                }
            }
            // For WebP, the chunk tag at offset 12 picks the variant. VP8 and VP8L need nothing
            // more. VP8X reads the flag byte at index 20, which is why the 21-byte length test
            // comes before it.
            val imageType = if (ImageSignatureMatcher.isWebpHeader(headerBuf, bytesRead)) {
                check(ImageSignatureMatcher.isWebpHeader(headerBuf, bytesRead))
                when {
                    ImageSignatureMatcher.hasChunkAt(
                        12,
                        headerBuf,
                        ImageSignatureMatcher.VP8_HEADER
                    ) -> ImageFormats.WEBP_SIMPLE

                    ImageSignatureMatcher.hasChunkAt(
                        12,
                        headerBuf,
                        ImageSignatureMatcher.VP8L_HEADER
                    ) -> ImageFormats.WEBP_LOSSLESS

                    bytesRead < 21 -> ImageFormat.UNKNOWN

                    ImageSignatureMatcher.hasChunkAt(
                        12,
                        headerBuf,
                        ImageSignatureMatcher.VP8X_HEADER
                    ) -> {
                        // Flag bit 2 (animation) is tested before bit 16 (alpha), so animation
                        // wins when both are set. For example, byte 20 = 18 gives 18 and 2 = 2,
                        // which means animated.
                        when {
                            ImageSignatureMatcher.hasChunkAt(
                                12,
                                headerBuf,
                                ImageSignatureMatcher.VP8X_HEADER
                            ) && (headerBuf[20].toInt() and 2) == 2 -> ImageFormats.WEBP_ANIMATED

                            ImageSignatureMatcher.hasChunkAt(
                                12,
                                headerBuf,
                                ImageSignatureMatcher.VP8X_HEADER
                            ) && (headerBuf[20].toInt() and 16) == 16 -> ImageFormats.WEBP_EXTENDED_WITH_ALPHA

                            else -> ImageFormats.WEBP_EXTENDED
                        }
                    }

                    else -> ImageFormat.UNKNOWN
                }
            } else if (bytesRead >= 3 && c_2.t(
                    headerBuf,
                    ImageSignatures.JPEG_HEADER
                )
            ) {
                ImageFormats.JPEG
            } else if (bytesRead >= 8 && c_2.t(
                    headerBuf,
                    ImageSignatures.PNG_HEADER
                )
            ) {
                ImageFormats.PNG
            } else if (bytesRead >= 6 && (c_2.t(
                    headerBuf,
                    ImageSignatures.GIF87A_HEADER
                ) || c_2.t(headerBuf, ImageSignatures.GIF89A_HEADER))
            ) {
                ImageFormats.GIF
            } else if (bytesRead >= ImageSignatures.BMP_HEADER.size && c_2.t(
                    headerBuf,
                    ImageSignatures.BMP_HEADER
                )
            ) {
                ImageFormats.BMP
            } else if (bytesRead >= ImageSignatures.ICO_HEADER.size && c_2.t(
                    headerBuf,
                    ImageSignatures.ICO_HEADER
                )
            ) {
                ImageFormats.ICO
            } else if (bytesRead >= 12 &&
                // Big-endian box size taken from the first four bytes
                (if (headerBuf.size < 4) {
                    -1
                } else {
                    ((headerBuf[1].toInt() and 0xff) shl 16) or
                            ((headerBuf[0].toInt() and 0xff) shl 24) or
                            ((headerBuf[2].toInt() and 0xff) shl 8) or
                            (headerBuf[3].toInt() and 0xff)
                }) >= 8 && c_2.n(
                    4,
                    headerBuf,
                    ImageSignatures.AVIF_FTYP
                ) && c_2.n(8, headerBuf, ImageSignatures.AVIF_BRAND)
            ) {
                // Reached when at least 12 bytes were read, the big-endian size in bytes 0–3 is at
                // least 8, AVIF_FTYP is at offset 4 and AVIF_BRAND is at offset 8. For example,
                // leading bytes 00 00 00 20 give a size of 0x20 = 32, which passes.
                ImageFormats.AVIF
            } else {
                // Only byte 3 is compared with 8 for the size here. After that, HEIF_FTYP must sit
                // at offset 4 and any one of HEIF_BRANDS at offset 8.
                val applyHeic =
                    bytesRead >= 12 && headerBuf[3] >= 8 && c_2.n(
                        4,
                        headerBuf,
                        ImageSignatures.HEIF_FTYP
                    ) && ImageSignatures.HEIF_BRANDS.any {
                        c_2.n(8, headerBuf, it)
                    }
                when {
                    applyHeic -> ImageFormats.HEIF
                    bytesRead >= 4 && c_2.t(
                        headerBuf,
                        ImageSignatures.BINARY_XML_HEADER
                    ) -> ImageFormats.BINARY_XML

                    // DNG matches either byte-order header, II or MM, once at least
                    // DNG_HEADER_LENGTH bytes were read.
                    bytesRead >= ImageSignatures.DNG_HEADER_LENGTH && (c_2.t(
                        headerBuf,
                        ImageSignatures.DNG_HEADER_II
                    ) || c_2.t(headerBuf, ImageSignatures.DNG_HEADER_MM)) -> ImageFormats.DNG

                    else -> ImageFormat.UNKNOWN
                }
            }
            // Binary XML is detected so that it ends the chain, but callers never receive it: it
            // is returned as UNKNOWN.
            return if (imageType == ImageFormats.BINARY_XML) ImageFormat.UNKNOWN else imageType
        }

        /**
         * 获取缓存值
         */
        @JvmStatic
        fun getValueOrDefault(settingStore: PreferenceValues, key: Key, defaultValue: Serializable?): Any? {
            // A key that is missing and a key stored as null both yield defaultValue.
            val value = settingStore.get(key)
            if (value != null) return value
            return defaultValue
        }

        /**
         * Runs the notification delegation setup on API 29+ unless it was already initialized.
         *
         * @param context The context.
         */
        @JvmStatic
        fun initNotificationDelegation(context: Context) {
            // Returns early once proxy_notification_initialized is true. This method reads that
            // flag but never writes it.
            val sharedPref = c_2.l(context)

            if (sharedPref.getBoolean("proxy_notification_initialized", false)) {
                return
            }

            // Defaults to true. Only a manifest meta-data entry under this key can change it, and
            // a NameNotFoundException keeps the default.
            var isEnabled = true
            try {
                val appContext = context.applicationContext
                val pkgManager = appContext.packageManager
                if (pkgManager != null) {
                    val appInfo = pkgManager.getApplicationInfo(
                        appContext.packageName,
                        PackageManager.GET_META_DATA
                    )
                    if (appInfo != null) {
                        val metaData = appInfo.metaData
                        if (metaData != null && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                            isEnabled = appInfo.metaData.getBoolean("firebase_messaging_notification_delegation_enabled")
                        }
                    }
                }
            } catch (notInstalled: PackageManager.NameNotFoundException) { }

            // On API 29 (Q) and later, the delegation task runs synchronously on the calling
            // thread with a new completion source. On older versions, only an already completed
            // task is created, and it is not kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val taskCompletionSource = CompletionSource<Void>()
                NotificationDelegationTask(context, isEnabled, taskCompletionSource, 4).run()
            } else {
                forResult(null)
            }
        }

        // Signed comparison: false only for 0x80..0xBF
        @JvmStatic
        fun Byte.isContinuationByte(): Boolean = this > -65

        // Combines two characters into one value, the first shifted by 7 bits
        @JvmStatic
        fun String.charPairValue(index: Int): Int {
            // index + 1 must be inside the string, or the access throws. For example, "ab" at 0
            // gives 97 shl 7 = 12416, plus 98, which is 12514.
            return (this[index].code shl 7) + this[index + 1].code
        }

        /**
         * Emits the cues active at event index, lasting until the next event. For example, events
         * at 1000 and 1500 give a segment starting at 1000 with duration 500.
         */
        @JvmStatic
        fun outputSegment(track: TimedTextTrack, index: Int, sink: Sink<CueSegment>) {
            val time = track.timeAt(index)
            val cues = track.cuesAt(time)
            // An empty cue list returns before the last-index check, so a last event without cues
            // produces nothing and does not throw.
            if (cues.isEmpty()) {
                return
            }
            // The last event has no following time to measure a duration from, so a last event
            // that has cues throws here.
            if (index == track.eventCount() - 1) {
                throw IllegalStateException()
            }
            val duration = track.timeAt(index + 1) - track.timeAt(index)
            // Events with the same time give a zero duration, and no segment is emitted for them.
            if (duration > 0L) {
                sink.accept(CueSegment(cues, time, duration))
            }
        }

        @JvmStatic
        fun outputSegments(track: TimedTextTrack, settings: OutputSettings, sink: Sink<CueSegment>) {
            val startTime = settings.startTime
            var startIndex: Int
            if (startTime == TIME_UNSET) {
                startIndex = 0
            } else {
                // A result of -1 puts the start past the last event. If the previous event lies
                // exactly on startTime, the start steps back so that event is emitted whole. For
                // example, if indexAfter(1000) is 2 and timeAt(1) is 1000, startIndex becomes 1.
                startIndex = track.indexAfter(startTime)
                if (startIndex == -1) {
                    startIndex = track.eventCount()
                }
                if (startIndex > 0 && track.timeAt(startIndex - 1) == startTime) {
                    startIndex--
                }
            }
            // Whether the cues active at the start time were emitted up to the next event
            var splitFirst = false
            // Cues already active at startTime are emitted from startTime up to the next event.
            // For example, a start of 1500 with the next event at 2000 gives a segment of 500.
            if (startTime != TIME_UNSET && startIndex < track.eventCount()) {
                val cues = track.cuesAt(startTime)
                val nextTime = track.timeAt(startIndex)
                if (cues.isNotEmpty()) {
                    val segmentStart = settings.startTime
                    if (segmentStart < nextTime) {
                        sink.accept(CueSegment(cues, segmentStart, nextTime - segmentStart))
                        splitFirst = true
                    }
                }
            }
            for (index in startIndex until track.eventCount()) {
                outputSegment(track, index, sink)
            }
            // With outputAll set, emission wraps around to the events before the start. When the
            // first span was split, the wrap stops one index early and then emits the head of that
            // span from its event time up to startTime. For example, an event at 1000 with a start
            // of 1500 gives duration 500.
            if (settings.outputAll) {
                if (splitFirst) {
                    startIndex--
                }
                for (index in 0 until startIndex) {
                    outputSegment(track, index, sink)
                }
                if (splitFirst) {
                    sink.accept(
                        CueSegment(
                            track.cuesAt(startTime),
                            track.timeAt(startIndex),
                            startTime - track.timeAt(startIndex)
                        )
                    )
                }
            }
        }

        /**
         * 获取返回值
         */
        @JvmStatic
        @Throws(ExecutionException::class)
        fun <T> getTaskResult(task: Task<T>): T {
            // Success is checked first, then cancellation, so a canceled task throws
            // CancellationException rather than ExecutionException. The cast means any
            // non-TaskImpl task that did not succeed fails with ClassCastException.
            if (task.isSuccessful()) {
                return task.getResult()
            } else if ((task as TaskImpl<*>).canceled) {
                throw CancellationException("Task is already canceled")
            } else {
                throw ExecutionException(task.getException())
            }
        }

        @JvmStatic
        fun CacheKey.uriToSha1Key(): String {
            // A SHA-1 digest is 20 bytes. Encoded URL-safe with no padding and no wrapping, that
            // is 27 characters, with no '+', '/', '=' or newline.
            val uri = this.uriString.toByteArray(Charset.forName("UTF-8"))
            return try {
                val messageDigest = MessageDigest.getInstance("SHA-1")
                messageDigest.update(uri, 0, uri.size)
                Base64.encodeToString(
                    messageDigest.digest(),
                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                )
            } catch (e: NoSuchAlgorithmException) {
                // The missing-algorithm error is rethrown unchecked, so callers need no try block.
                throw RuntimeException(e)
            }
        }

        @JvmStatic
        fun getExceptionDetails(e: Throwable): List<Any?> {
            // Always returns three entries in the order code, message, details, whatever the
            // exception type.
            return if (e is DetailedException) {
                listOf(e.code, e.message, e.details)
            } else {
                listOf(
                    e.javaClass.simpleName, // code
                    e.toString(), // message
                    "Cause: ${e.cause}, Stacktrace: ${Log.getStackTraceString(e)}" // details
                )
            }
        }

        @JvmStatic
        fun contactToMap(contact: EMContact): HashMap<String, String?> {
            // userId is always present, even when its value is null. remark is added only when it
            // is non-null, so an absent key means there is no remark.
            return hashMapOf<String, String?>(
                "userId" to contact.username
            ).apply {
                val remark = contact.remark
                if (remark != null) {
                    put("remark", remark)
                }
            }
        }
    }
}
