// Stand-in for the media player's seek maps.
package S0

interface B_2 {
    fun j(): Long

    fun f(): Boolean
}

class t_2(private val durationUs: Long) : B_2 {
    override fun j() = durationUs

    override fun f() = false
}
