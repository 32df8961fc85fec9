// Stand-in for the RTSP message channel's sender of the media player.
package B4

class m0_2(@JvmField var b: Any?, @JvmField var e: Any?)
