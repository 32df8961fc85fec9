/*
 * An empty open class, used as the holder type in ObserverNotifier.dispatch.
 */
package app.holder

open class ResultHolder
