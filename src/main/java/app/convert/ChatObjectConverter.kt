/*
 * Turns a chat room shared file into a map of id, name, owner and size; a null file stays null.
 */
package app.convert

import com.hyphenate.chat.EMMucSharedFile

object ChatObjectConverter {
    @JvmStatic
    fun sharedFileToJson(file: EMMucSharedFile?) = file?.let {
        mapOf("fileId" to it.fileId, "name" to it.fileName, "owner" to it.fileOwner, "size" to it.fileSize)
    }
}
