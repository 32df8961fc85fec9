// Stand-in for the media filter's range, size and duration conditions.
package filters

class RangeCondition(val min: Long, val max: Long, val ignore: Boolean)

class SizeConstraint {
    var minWidth = 0
    var maxWidth = 0
    var minHeight = 0
    var maxHeight = 0
    var ignoreSize = false
}

class DurationConstraint {
    var min = 0
    var max = 0
    var allowNullable = false
}
