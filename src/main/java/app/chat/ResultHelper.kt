/*
 * Provides the base for chat SDK wrappers, each holding its method channel, plus static helpers
 * that answer calls on the main thread. Both success and error replies go through returnResult,
 * which wraps value, key and callback in a TaskDispatcher posted to the main looper. Errors become
 * a map of code and description under the key error. ChatMessageImporter also rewrites a file
 * message's download or thumbnail status in place before converting it.
 */
package app.chat

import android.os.Handler
import android.os.Looper
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException

/** Base of the chat SDK wrappers (each owns its method channel) and the reply/event poster. */
open class ResultHelper(@JvmField val channel: t7.r_2) {
    companion object {
        @JvmStatic
        fun post(task: Runnable) {
            // A new main-looper Handler is created on each call; the task runs later on the main
            // thread, never inline.
            Handler(Looper.getMainLooper()).post(task)
        }

        /** Answers `{key: value}` (`{}` for a null value) on the main looper. */
        @JvmStatic
        fun returnResult(value: Any?, key: String?, cb: t7.q_2?) {
            // A null callback means nobody waits for a reply, so nothing is posted.
            if (cb != null) post(TaskDispatcher(value, key, cb, 11))
        }

        @JvmStatic
        fun onSuccess(value: Any?, key: String?, result: t7.q_2?) = returnResult(value, key, result)

        /**
         * Example: an exception with code 1 is posted as {code: 1, description: its text} under
         * the key error.
         */
        @JvmStatic
        fun returnError(cb: t7.q_2?, e: HyphenateException) =
            returnResult(mapOf("code" to e.getErrorCode(), "description" to e.getDescription()), "error", cb)
    }
}

class ChatMessageImporter(channel: t7.r_2) : ResultHelper(channel) {
    companion object {
        @JvmStatic
        fun messageToJson(status: EMFileMessageBody.EMDownloadStatus, msg: EMMessage, thumbnail: Boolean): Map<String, Any?>? {
            // Throws ClassCastException when the message body is not a file body.
            val body = msg.body as EMFileMessageBody
            // The status is written into the message body itself, so the message keeps the new
            // status after this call returns.
            if (thumbnail) body.thumbnailDownloadStatus = status else body.downloadStatus = status
            return MessageConverter.toJson(msg)
        }
    }
}

class UserInfoHandler(channel: t7.r_2) : ResultHelper(channel)

class ConversationHandler(channel: t7.r_2) : ResultHelper(channel)

class SendMessageCallback(@JvmField val handler: ChatMessageImporter)

class AttachmentDownloadCallback(@JvmField val importer: ChatMessageImporter)

class ThumbnailDownloadCallback(@JvmField val importer: ChatMessageImporter)

class MessageAttachmentDownloadCallback(@JvmField val importer: ChatMessageImporter)

class MessageThumbnailDownloadCallback(@JvmField val importer: ChatMessageImporter)

class WebViewInstanceManager

class WebViewInstanceHolder
