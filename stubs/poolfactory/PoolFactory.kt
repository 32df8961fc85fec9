// Stand-in for the buffer pool factory and its size parameters.
package poolfactory

class PoolFactory(val config: Any?)

class PoolParams(val size: Int)
