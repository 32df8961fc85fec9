// Stand-in for a consumer function type.
package functions

typealias Sink<T> = app.util.ResultConsumer<T>
