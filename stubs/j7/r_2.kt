// Stand-in for the embedding's key-event responder, which sends synthesized key data to the engine.
package j7

class r_2(@JvmField val a: messaging.BinaryMessenger) {
    fun b(isDown: Boolean, logical: Long, physical: Long, timestamp: Long) = a.send(
        "flutter/keydata",
        mapOf("type" to if (isDown) "down" else "up", "logical" to logical, "physical" to physical, "timeStamp" to timestamp),
        null
    )
}
