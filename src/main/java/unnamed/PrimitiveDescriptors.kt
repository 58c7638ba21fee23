package unnamed

import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

/**
 * Descriptors of the primitives that [CharSerializer] and [DoubleSerializer] write. The library's
 * public PrimitiveDescriptor() refuses the built-in names "kotlin.Char" and "kotlin.Double".
 */
object PrimitiveDescriptors {
    /**
     * Anonymous subclasses call the constructor directly and so avoid the factory's check. The
     * names must stay the built-in ones.
     */
    val CHAR: SerialDescriptor = object : PrimitiveSerialDescriptor("kotlin.Char", PrimitiveKind.CHAR) {}
    val DOUBLE: SerialDescriptor = object : PrimitiveSerialDescriptor("kotlin.Double", PrimitiveKind.DOUBLE) {}
}
