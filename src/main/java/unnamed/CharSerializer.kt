/*
 * Maps Char values to and from the serialization format by delegating to the char primitives of
 * the encoder and decoder.
 */
package unnamed

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor

/** Serializer for Char. */
object CharSerializer : KSerializer<Char> {
    override val descriptor: SerialDescriptor = PrimitiveDescriptors.CHAR
    override fun deserialize(decoder: Decoder) = decoder.decodeChar()
    /**
     * Adds no patch logic of its own and defers to the inherited default.
     */
    override fun patch(decoder: Decoder, old: Char): Char = super.patch(decoder, old)
    override fun serialize(encoder: Encoder, value: Char) = encoder.encodeChar(value)
}
