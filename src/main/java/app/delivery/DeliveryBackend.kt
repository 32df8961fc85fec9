/*
 * One-method interface for a backend that decorates a possibly null transport event.
 */
package app.delivery

import app.transport.TransportEvent

fun interface DeliveryBackend {
    fun decorate(event: TransportEvent?): Any?
}
