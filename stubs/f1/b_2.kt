// Stand-in for the media player's stream metadata headers.
package f1

class b_2
