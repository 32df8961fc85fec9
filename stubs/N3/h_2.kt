// Stand-in for the player analytics' media period queue tracker.
package N3

import com.google.common.collect.ImmutableList

object h_2 {
    @JvmStatic
    fun m(player: u0.E_2, queue: ImmutableList<*>, playing: K0.I_2?, period: n0.O_2?): K0.I_2? {
        val current = player.currentPeriod ?: return null
        return queue.firstOrNull { it === current } as K0.I_2? ?: playing?.takeIf { it === current }
    }
}
