// Stand-in for the buffer pool configuration.
package poolconfig

class PoolConfig(val params: Any?)
