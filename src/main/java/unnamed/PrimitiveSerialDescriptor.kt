/*
 * Base descriptor for primitive kinds that reports zero elements and makes every per-element query
 * throw IllegalStateException. Callers must check elementsCount or kind before asking for
 * elements, and subclasses supply only a name and kind.
 */
package unnamed

import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

abstract class PrimitiveSerialDescriptor(  override val serialName: String,   override val kind: PrimitiveKind) : SerialDescriptor {

    /**
     * Returning Nothing lets each override type-check without a return value.
     */
    private fun fail(): Nothing {
        throw IllegalStateException("Primitives does not have elements")
    }

    final override fun getElementDescriptor(index: Int): SerialDescriptor {
        fail()
    }

    final override fun getElementName(index: Int): String {
        fail()
    }

    final override fun getElementIndex(name: String): Int {
        fail()
    }

    final override fun getElementAnnotations(index: Int): List<Annotation> {
        fail()
    }

    final override fun isElementOptional(index: Int): Boolean {
        fail()
    }

    final override val elementsCount: Int get() = 0

    override fun toString(): String = serialName
}
