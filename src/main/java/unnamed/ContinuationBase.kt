package unnamed

/** Receives the outcome of a callback chain. */
interface CompletionCallback<T>

/** A step of a callback chain; [completion] is the callback it reports to, or null for a free lambda. */
abstract class ContinuationBase(val completion: CompletionCallback<Any>?)

/** A function that knows its own index (as a lambda knows its arity). */
interface IndexedFunction<T> {
    /**
     * The index plays the part that arity plays for a lambda.
     */
    fun getIndex(): Int
}

/** Prints a callback the way a lambda prints itself. */
object LambdaRenderer {
    /** Its function type without the `kotlin.jvm.functions.` prefix, else its class name. */
    fun render(lambda: Any): String =
        lambda.javaClass.genericInterfaces.firstOrNull()?.toString()?.removePrefix("kotlin.jvm.functions.")
            ?: lambda.javaClass.name
}
