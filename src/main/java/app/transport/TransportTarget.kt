/*
 * Names the backend an event goes to, and declares an open base event type.
 */
package app.transport

class TransportTarget(val backendName: String?)

open class TransportEvent
