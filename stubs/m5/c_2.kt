// Stand-in for the media player's RTSP OPTIONS reply value.
package m5

class c_2(@JvmField val methods: List<Int>)
