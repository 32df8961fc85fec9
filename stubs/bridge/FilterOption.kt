// Stand-in for the media filter option of one media type.
package bridge

import filters.DurationConstraint
import filters.SizeConstraint

class FilterOption(val kind: Int, val flag: Boolean) {
    var showTitle = false
    var sizeConstraint: SizeConstraint? = null
    var durationConstraint: DurationConstraint? = null
}
