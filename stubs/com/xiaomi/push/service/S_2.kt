// Stand-in for the media player's RTSP PLAY reply value (its short name sits in this package).
package com.xiaomi.push.service

class S_2(@JvmField val timing: G0.E_2, @JvmField val trackTimings: List<*>)
