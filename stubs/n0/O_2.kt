// Stand-in for the timeline's period scratch object.
package n0

class O_2
