package app.webview

/** Pigeon completion callback: keeps the outcome of the Dart-side call. */
class WebViewCallback(val kind: Int) : (Result<Unit>) -> Unit {
    @Volatile
    var result: Result<Unit>? = null

    override fun invoke(result: Result<Unit>) {
        this.result = result
    }
}
