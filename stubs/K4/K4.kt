// Stand-in for the immutable list and its builder of a collections library.
package K4

class I_2<E>(private val items: List<E>) : AbstractList<E>() {
    override val size get() = items.size

    override fun get(index: Int) = items[index]

    companion object {
        fun r(): I_2<Any?> = I_2(emptyList())
        fun <E> o(c: Collection<E>): I_2<E> = I_2(ArrayList(c))
    }
}

class F_2 {
    private val items = ArrayList<Any?>()

    fun c(x: Any?): F_2 {
        items.add(x)
        return this
    }

    fun g(): I_2<Any?> = I_2.o(items)
}
