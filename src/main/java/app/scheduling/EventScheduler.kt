package app.scheduling

import app.delivery.DeliveryBackend
import app.transport.TransportTarget
import java.util.logging.Logger

/** Hands each event, decorated by its backend, to the event store (an executor) for persisting. */
class EventScheduler(val backendRegistry: BackendRegistry, val eventStore: Any?) {
    val persisted = mutableListOf<Pair<TransportTarget, Any?>>()

    companion object {
        val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}

class BackendRegistry(private val backends: Map<String, DeliveryBackend>) {
    fun lookup(name: String?): DeliveryBackend? = backends[name]
}
