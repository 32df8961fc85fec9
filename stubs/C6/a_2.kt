// Stand-in for the media player's RTSP SETUP reply value.
package C6

class a_2(@JvmField val session: G0.B_2)
