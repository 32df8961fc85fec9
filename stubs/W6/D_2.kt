// Stand-in for the media player's RTSP DESCRIBE reply value.
package W6

class D_2(@JvmField val kind: Int, @JvmField val headers: G0.o_2, @JvmField val sdp: G0.H_2)
