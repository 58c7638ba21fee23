/*
 * Serializes Double values by passing them straight to the encoder's and decoder's double
 * primitives, described by the shared DOUBLE primitive descriptor, with no element structure.
 */
package unnamed

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor

object DoubleSerializer : KSerializer<Double>
{
    override val descriptor: SerialDescriptor =  PrimitiveDescriptors.DOUBLE

    override fun deserialize(decoder: Decoder): Double {
        return decoder.decodeDouble()
    }

    override fun serialize(encoder: Encoder, value: Double) {
        encoder.encodeDouble(value)
    }
}
