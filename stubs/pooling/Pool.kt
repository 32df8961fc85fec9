// Stand-in for the object pool library.
package pooling

interface Pool<T> {
    fun acquire(): T?

    fun release(instance: T): Boolean
}

class SimplePool<T>(private val maxPoolSize: Int) : Pool<T> {
    private val items = ArrayDeque<T>()

    override fun acquire() = items.removeLastOrNull()

    /**
     * Releasing an instance that is already pooled adds it again here, whereas AndroidX SimplePool
     * throws IllegalStateException.
     */
    override fun release(instance: T) = items.size < maxPoolSize && items.add(instance)
}
