/*
 * Wraps one deferred action as a Runnable for a call queue.
 */
package app.pending

class QueuedCall(val action: Runnable)
