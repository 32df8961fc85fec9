/*
 * An open FutureTask over a Callable, so subclasses can override its hooks.
 */
package app.concurrent

import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

open class PendingFuture(work: Callable<Any?>) : FutureTask<Any?>(work)
