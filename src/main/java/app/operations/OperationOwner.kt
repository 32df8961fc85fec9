package app.operations

fun interface OperationOwner {
    fun runOperation(arg: Any?)
}

// Runs its operation; a null argument means the owner's default one.
class DefaultOperationOwner(private val default: Any?, private val operation: (Any?) -> Unit) : OperationOwner {
    override fun runOperation(arg: Any?) = operation(arg ?: default)
}
