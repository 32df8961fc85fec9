package toolapi

import channels.PigeonCall
import errors.DetailedException
import messaging.BinaryMessenger
import messaging.ToolApiCodec

// The Dart-side API of the app: calls from the host to Flutter.
class FlutterToolApi(val binaryMessenger: BinaryMessenger) {
    fun onPhoneStateChanged(state: Long, callback: (Result<Unit>) -> Unit) {
        val name = "dev.flutter.pigeon.consultant_project.FlutterToolApi.onPhoneStateChanged"
        PigeonCall(binaryMessenger, name, ToolApiCodec(), null).send(listOf(state)) {
            callback(replyResult(it, name))
        }
    }

    companion object {
        // The pigeon reply rule: [code, message, details] is an error, any other list a success, null a channel error.
        fun replyResult(reply: Any?, channelName: String?): Result<Unit> = when {
            reply !is List<*> -> Result.failure(DetailedException(
                "channel-error", "Unable to establish connection on channel${channelName?.let { ": '$it'" } ?: ""}.", ""
            ))
            reply.size > 1 -> Result.failure(DetailedException(reply[0] as String, reply[1] as String?, reply[2]))
            else -> Result.success(Unit)
        }
    }
}
