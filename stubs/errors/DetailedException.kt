// Stand-in for the pigeon error type (FlutterError) that carries a code and details.
package errors

class DetailedException(val code: String, message: String?, val details: Any?) : Throwable(message)
