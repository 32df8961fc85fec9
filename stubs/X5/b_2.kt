// Stand-in for the WeChat plug-in, which holds its method channel.
package X5

class b_2 {
    @JvmField
    var d: t7.r_2? = null
}
