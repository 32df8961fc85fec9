package app.view

/**
 * Runs its render action synchronously each time update is called.
 */
class ViewController(private val render: Runnable) {
    fun update() = render.run()
}
