/*
 * Tests ClassDescriptor through a hand-written class serializer for P. P round-trips through JSON
 * with its fields in either order. Element names map to their indexes, or to -3 when unknown.
 * Element descriptors come from the serializer's child serializers. Two descriptors are equal only
 * with the same name, elements and child serializers. A second test gives a descriptor six
 * elements, all found by name, and shows that element descriptors must be pushed before they can
 * be read.
 */
package unnamed

import kotlinx.serialization.*
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.junit.Assert.*
import org.junit.Test

class ClassDescriptorTest {
    class P(val c: Char, val d: Double)

    /** A class serializer as the plugin would generate it. */
    object PSerializer : GeneratedClassSerializer<P> {
        /**
         * Built from this serializer, so its element descriptors are taken from childSerializers
         * below.
         */
        override val descriptor = describe("P", this)
        override fun childSerializers() = arrayOf<KSerializer<*>>(CharSerializer, DoubleSerializer)
        override fun serialize(encoder: Encoder, obj: P) = encoder.beginStructure(descriptor).run {
            encodeSerializableElement(descriptor, 0, CharSerializer, obj.c)
            encodeSerializableElement(descriptor, 1, DoubleSerializer, obj.d)
            endStructure(descriptor)
        }
        override fun deserialize(decoder: Decoder) = decoder.beginStructure(descriptor).run {
            // Starts from a placeholder P and replaces one field per decoded element, so fields
            // may arrive in any order and a missing one keeps its placeholder value.
            var p = P(' ', 0.0)
            // At the end of the object decodeElementIndex returns a negative index, which falls to
            // else and ends the loop.
            while (true) p = when (decodeElementIndex(descriptor)) {
                0 -> P(decodeSerializableElement(descriptor, 0, CharSerializer), p.d)
                1 -> P(p.c, decodeSerializableElement(descriptor, 1, DoubleSerializer))
                else -> break
            }
            endStructure(descriptor)
            p
        }
    }

    @Test
    fun classRoundTripsThroughJson() {
        val json = Json(JsonConfiguration.Stable)
        // The Char is written as a one-character JSON string, with 'é' kept as is.
        assertEquals("""{"c":"é","d":-2.5}""", json.stringify(PSerializer, P('é', -2.5)))
        // The fields arrive in reverse order and still decode by name.
        val back = json.parse(PSerializer, """{"d":1.0E300,"c":"x"}""")
        assertEquals('x' to 1.0E300, back.c to back.d)

        val d = PSerializer.descriptor
        assertEquals(listOf(0, 1, -3), listOf("c", "d", "e").map(d::getElementIndex))
        assertSame(DoubleSerializer.descriptor, d.getElementDescriptor(1))
        assertEquals(d, describe("P"))
        assertNotEquals(d, describe("Q"))
        // This descriptor has the same name and elements but different child serializers, so it is
        // not equal.
        assertNotEquals(d, describe("P", object : GeneratedClassSerializer<P> by PSerializer {
            override fun childSerializers() = arrayOf<KSerializer<*>>(DoubleSerializer, DoubleSerializer)
        }))
        assertThrows(IllegalStateException::class.java) { CharSerializer.descriptor.getElementIndex("c") }
    }

    @Test
    fun growsPastFourElementsAndRefusesMissingDescriptors() {
        val d = ClassDescriptor("Six")
        // Only element 4 gets true as the second argument.
        for (i in 0 until 6) d.addElement("e$i", i == 4)
        assertEquals((0 until 6).toList(), (0 until 6).map { d.getElementIndex("e$it") })
        // No serializer was given to this descriptor, so element descriptors exist only once
        // pushed, and asking before that throws.
        assertThrows(SerializationException::class.java) { d.getElementDescriptor(5) }
        d.pushDescriptor(CharSerializer.descriptor)
        // The first pushed descriptor answers for element 0.
        assertSame(CharSerializer.descriptor, d.getElementDescriptor(0))
    }

    companion object {
        /**
         * Gives elements c and d, with only d flagged, matching PSerializer's own descriptor.
         */
        fun describe(name: String, s: GeneratedClassSerializer<*> = PSerializer) =
            ClassDescriptor(name, s).apply { addElement("c"); addElement("d", true) }
    }
}
