// Stand-in for the media load event data.
package H0

class g
