// Stand-in for the image cache key.
package M2

interface d_2
