// Stand-in for the image cache's key of a loaded URI.
package cache

interface CacheKey {
    val uriString: String
}
