/*
 * Immutable pair of an integer event type and an order number string.
 */
package orders

class OrderEvent(val type: Int, val orderNo: String)
