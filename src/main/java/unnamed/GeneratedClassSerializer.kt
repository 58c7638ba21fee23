package unnamed

import kotlinx.serialization.KSerializer

/** A class serializer that names the serializers of its properties, in element order. */
interface GeneratedClassSerializer<T> : KSerializer<T> {
    /**
     * Entry i is the serializer of element i of the descriptor.
     */
    fun childSerializers(): Array<KSerializer<*>>
}
