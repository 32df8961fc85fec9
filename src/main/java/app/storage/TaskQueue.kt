/*
 * Declares TaskQueue in this package as another name for java.util.concurrent.Executor.
 */
package app.storage

typealias TaskQueue = java.util.concurrent.Executor
