/*
 * Gathers unrelated static helpers in the companion of an abstract class, plus a decode entry
 * point for instances. The helpers look up the process user id by reflection and cache it, read
 * string resources by name (optionally a name with a SHA-256 hex digest appended), and turn asset,
 * album and group-read-ack objects into plain maps for a message channel. They also parse range
 * and filter options out of maps, build a pre-filled ByteBuffer pool and attach a handler to four
 * cookie channels. Only the cached user id in `a` is shared state, and c builds on b and f on e.
 * Instances decode through j, which checks the buffer layout and then hands off to the subclass's
 * k.
 */
package com.bumptech.glide

import codecs.DefaultCodec
import logging.Logger2
import bridge.FilterOption
import cookies.CookieMessageHandler
import cookies.ChatMessageHandler
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.os.UserHandle
import android.text.TextUtils
import android.util.Log
import com.hyphenate.chat.EMGroupReadAck
import operations.Operation
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import channels.PigeonCall
import decoding.DecodeResult
import poolfactory.PoolFactory
import poolfactory.PoolParams
import poolconfig.PoolConfig
import pooling.Pool
import pooling.SimplePool
import util.Assertions
import messaging.BinaryMessenger
import entities.AssetEntity
import entities.AssetPathEntity
import encoding.HexEncoder
import filters.RangeCondition
import filters.SizeConstraint
import filters.DurationConstraint
import media.MediaType
import decoder.InputBuffer

/**
 * Subclasses supply k, and j is the entry point that validates the input buffer first. The three
 * constructors have no bodies, so this class keeps none of their arguments.
 */
abstract class e_2 {
    constructor(candidateQueryData: Bundle, id: String, type: String)

    constructor(operation: Operation)

    constructor()

    companion object {
        /** Cached user id of the current process, -1 until it has been looked up. */
        @JvmField
        var a = -1

        // Returns the cached id when one is set. Otherwise it calls UserHandle.myUserId by
        // reflection, then caches and logs the result. On any failure it logs and returns 0
        // without caching, so the next call tries the reflection again.
        @JvmStatic
        fun a(): Int {
            val cachedUserId = a
            if (cachedUserId != -1) return cachedUserId
            try {
                // The method is looked up by name and made accessible, then invoked as a static
                // method with a null receiver.
                val method = UserHandle::class.java.getDeclaredMethod("myUserId")
                method.isAccessible = true
                // The cast expects an Int. Any other result throws and lands in the catch, which
                // returns 0.
                a = method.invoke(null) as Int
                Logger2.log("MultiUserManager", "getMyUserId = $a")
                return a
            } catch (e: java.lang.Exception) {
                Log.e("MultiUserManager", "getMyUserId error " + e.message)
                return 0
            }
        }

        /**
         * according resIdName to  acquire strings.xml value
         *
         * @param resName strings.xml name
         * @return strings.xml value
         */
        @JvmStatic
        fun b(context: Context, packageName: String?, resName: String?): String? {
            // Returns null in three cases, each logged: resName is empty or null, no string of
            // that name exists in packageName (getIdentifier gives 0), or getString throws
            // NotFoundException.
            var resStr: String? = null
            if (!TextUtils.isEmpty(resName)) {
                val resId = context.resources.getIdentifier(resName, "string", packageName)
                if (resId != 0) {
                    try {
                        resStr = context.resources.getString(resId)
                    } catch (e: Resources.NotFoundException) {
                        Log.e("ResourcesUtils", "resources not fund" + e.message)
                    }
                } else {
                    Log.w("ResourcesUtils", "resId == 0")
                }
            } else {
                Log.w("ResourcesUtils", "resName is empty")
            }
            return resStr
        }

        /**
         * according resIdName to  acquire hashed strings.xml value
         *
         * @param resName strings.xml name
         * @return strings.xml value
         */
        @JvmStatic
        fun c(
            context: Context,
            packageName: String?,
            resName: String,
            text: String,
        ): String? {
            // Looks up the string whose name is resName followed by HexEncoder's encoding of the
            // SHA-256 digest of text's UTF-8 bytes. For example, resName "key_" gives a lookup of
            // "key_" plus the encoded digest. Both checked exceptions can only come from
            // getInstance or charset, before resStr is assigned, so either failure returns null.
            var resStr: String? = null
            try {
                resStr = StringBuilder(resName).run {
                    append(HexEncoder.encode(MessageDigest.getInstance("SHA-256")
                        .digest(text.toByteArray(charset("utf-8")))))
                }.toString()
                // resStr first holds the composed name and is then overwritten by the lookup
                // result, so a failed lookup returns null rather than the name.
                resStr = b(context, packageName, resStr)
            } catch (e: NoSuchAlgorithmException) {
                Log.e("ResourcesUtils", "getResources exception:" + e.message)
            } catch (e: UnsupportedEncodingException) {
                Log.e("ResourcesUtils", "getResources exception:" + e.message)
            }
            return resStr
        }

        // Throws IllegalArgumentException for a negative x; zero passes. For example, d("count",
        // -1) fails with "count (-1) must be >= 0".
        @JvmStatic
        fun d(name: String, x: Long) {
            require(x >= 0L) { "$name ($x) must be >= 0" }
        }

        // Converts one asset into the map the channel side reads. id becomes a String and duration
        // is divided by 1000, so 5000 becomes 5. mimeType is added only when non-null, so that key
        // is absent rather than null. Every other field is stored as it is.
        @JvmStatic
        fun e(entity: AssetEntity): HashMap<String, Any?> {
            val map: HashMap<String, Any?> = hashMapOf(
                "id" to entity.id.toString(),
                "duration" to entity.duration / 1000,
                "type" to entity.type,
                "createDt" to entity.createDt,
                "width" to entity.width,
                "height" to entity.height,
                "orientation" to entity.orientation,
                "is_favorite" to entity.isFavorite,
                "modifiedDt" to entity.modifiedDt,
                "lat" to entity.lat,
                "lng" to entity.lng,
                "title" to entity.title,
                "relativePath" to entity.relativePath
            )
            entity.mimeType?.let {
                map["mimeType"] = it
            }
            return map
        }

        @JvmStatic
        fun f(data: List<AssetEntity>): Map<String, Any> {
            val list = ArrayList<Any>()
            for (entity in data) {
                list.add(e(entity))
            }
            return mapOf(
                "data" to list,
            )
        }

        @JvmStatic
        fun g(data: List<AssetPathEntity>): Map<String, Any> {
            val list = ArrayList<Any>()
            for (entity in data) {
                // Albums with no assets are dropped, so the output list can be shorter than the
                // input. "modified" is added only when modifiedDate is non-null.
                if (entity.assetCount == 0) continue
                val item = mutableMapOf(
                    "id" to entity.id,
                    "name" to entity.name,
                    "assetCount" to entity.assetCount,
                    "isAll" to entity.isAll
                ).apply {
                    entity.modifiedDate?.also {
                        put("modified", it)
                    }
                }
                list.add(item)
            }
            return mapOf("data" to list)
        }

        @JvmStatic
        fun h(data: Map<String, Any?>): RangeCondition {
            // Each value is converted to a string and then parsed, so numbers and numeric strings
            // both work. A missing min or max becomes "null", and toLong throws
            // NumberFormatException. ignore is true only for "true" in any letter case; a missing
            // value gives false.
            val min = data["min"].toString().toLong()
            val max = data["max"].toString().toLong()
            val ignore = data["ignore"].toString().toBoolean()
            return RangeCondition(min, max, ignore)
        }

        /** Creates a pool pre-filled with one 16 KiB buffer per configured slot. */
        @JvmStatic
        fun i(poolFactory: PoolFactory): Pool<ByteBuffer> {
            // The casts expect the config to be a PoolConfig whose params is a PoolParams;
            // anything else throws ClassCastException. size is both passed to SimplePool and used
            // as the count of buffers released into it. With size 4 the pool starts with four
            // 16384-byte buffers, 64 KiB in total.
            val size = ((poolFactory.config as PoolConfig).params as PoolParams).size
            return SimplePool<ByteBuffer>(size).also {
                for (index in 0 until size) {
                    it.release(ByteBuffer.allocate(16384))
                }
            }
        }

        /**
         * combine second hash
         */
        @JvmStatic
        fun l(hashCode: Int, other: Any?): Int {
            // Uses the usual 31-multiplier combine, and null contributes 0. For example, l(7, x)
            // where x.hashCode() is 3 gives 7*31+3 = 220. Int overflow wraps.
            return hashCode * 31 + (other?.hashCode() ?: 0)
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun m(data: Map<String, Any?>, type: MediaType): FilterOption {
            // The key is the type's name in lower case, so a type named VIDEO reads "video". If
            // the key is missing or its value is not a map, the result is the plain
            // FilterOption(1, false).
            val key = type.name.lowercase()
            if (data.containsKey(key)) {
                val filterData = data[key]
                if (filterData is Map<*, *>) {
                    val map = filterData as Map<String, Any>
                    val result = FilterOption(1, false)

                    // title, size and duration must all be present with exactly these types. Each
                    // as cast throws on a missing entry or on a wrong boxed type, such as a Long
                    // where an Int is expected.
                    result.showTitle = map["title"] as Boolean
                    val size = map["size"] as Map<String, Any>

                    result.sizeConstraint = SizeConstraint().apply {
                        minWidth = size["minWidth"] as Int
                        maxWidth = size["maxWidth"] as Int
                        minHeight = size["minHeight"] as Int
                        maxHeight = size["maxHeight"] as Int
                        ignoreSize = size["ignoreSize"] as Boolean
                    }

                    val durationMap = map["duration"] as Map<String, Any>

                    result.durationConstraint = DurationConstraint().apply {
                        min = durationMap["min"] as Int
                        max = durationMap["max"] as Int
                        allowNullable = durationMap["allowNullable"] as Boolean
                    }

                    return result
                }
            }
            return FilterOption(1, false)
        }

        @JvmStatic
        fun o(
            binaryMessenger: BinaryMessenger,
            handler: ChatMessageHandler?
        ) {
            // The four channels share one codec: the handler's registrar codec when there is one,
            // otherwise DefaultCodec(2).
            val codec = handler?.registrar?.getCodec() ?: DefaultCodec(2)
            val instanceChannel = PigeonCall(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance",
                codec,
                null
            )
            // With a handler, the channels get CookieMessageHandlers built from it, with indexes 0
            // to 3 in order: instance, setCookie, removeAllCookies, setAcceptThirdPartyCookies.
            // With null, every channel's handler is set to null.
            if (handler != null) {
                instanceChannel.setMessageHandler(CookieMessageHandler(handler, 0))
            } else {
                instanceChannel.setMessageHandler(null)
            }
            val setCookieChannel = PigeonCall(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie",
                codec,
                null
            )
            if (handler != null) {
                setCookieChannel.setMessageHandler(CookieMessageHandler(handler, 1))
            } else {
                setCookieChannel.setMessageHandler(null)
            }
            val removeAllCookiesChannel = PigeonCall(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies",
                codec,
                null
            )
            if (handler != null) {
                removeAllCookiesChannel.setMessageHandler(CookieMessageHandler(handler, 2))
            } else {
                removeAllCookiesChannel.setMessageHandler(null)
            }
            val thirdPartyCookiesChannel = PigeonCall(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.setAcceptThirdPartyCookies",
                codec,
                null
            )
            if (handler != null) {
                thirdPartyCookiesChannel.setMessageHandler(CookieMessageHandler(handler, 3))
            } else {
                thirdPartyCookiesChannel.setMessageHandler(null)
            }
        }

        @JvmStatic
        fun p(ack: EMGroupReadAck): HashMap<String, Any> {
            // content is put only when it is non-null, because the map's value type does not allow
            // null.
            val data = HashMap<String, Any>()
            data["msgId"] = ack.msgId
            data["ack_id"] = ack.ackId
            data["from"] = ack.from
            data["count"] = ack.count
            data["timestamp"] = ack.timestamp
            if (ack.content != null) {
                data["content"] = ack.content
            }
            return data
        }
    }

    /**
     * Decodes the data buffer of [input].
     *
     * The buffer must start at position 0 and be backed by an accessible array with offset 0.
     */
    open fun j(input: InputBuffer): DecodeResult? {
        val buffer: ByteBuffer = input.data
        // Rejects buffers that have already been read from, buffers with no accessible array
        // (direct or read-only ones) and slices with a nonzero array offset. As a result, k can
        // index the backing array from 0 up to the limit.
        Assertions.checkArgument(buffer.position() == 0 && buffer.hasArray() && buffer.arrayOffset() == 0)
        return k(input, buffer)
    }

    open fun n(): Boolean {
        throw NullPointerException()
    }

    /**
     * Decodes [buffer], the data buffer taken from [input].
     */
    abstract fun k(input: InputBuffer, buffer: ByteBuffer): DecodeResult
}
