/*
 * Continuation base holding a fixed index; with no completion callback, toString renders it as a
 * lambda, otherwise it defers to the parent.
 */
package unnamed

public abstract class IndexedCallbackBase(
    private val index: Int,
    completion: CompletionCallback<Any>?
) : ContinuationBase(completion), IndexedFunction<Any> {
    
    public override fun getIndex(): Int {
        return index
    }
    
    override fun toString(): String {
        if (completion == null) {
            return LambdaRenderer.render(this)
        }
        return super.toString()
    }
}
