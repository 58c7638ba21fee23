/*
 * Builds a class-kind serial descriptor one element at a time. addElement records each element's
 * name, optional flag and an empty annotation list. pushDescriptor appends the element descriptors
 * in the same order. When a generated serializer is given, its child serializers' descriptors take
 * precedence over pushed ones. The name-to-index map is built lazily on first use, so every
 * element should be added before getElementIndex or toString is first called.
 */
package unnamed

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.SerialKind
import kotlinx.serialization.SerializationException
import kotlinx.serialization.StructureKind
import kotlinx.serialization.elementDescriptors

open class ClassDescriptor(
    override val serialName: String,
    private val generatedSerializer: GeneratedClassSerializer<*>? = null
) : SerialDescriptor {

    private val names = arrayListOf<String>()
    private val propertiesAnnotations = arrayListOf<MutableList<Annotation>>()
    /**
     * Optional flags are stored by element index and grow by doubling; adding the fifth element (i
     * = 4) grows the array from 4 to 8 slots.
     */
    private var optionals = BooleanArray(4)
    private val descriptors = arrayListOf<SerialDescriptor>()
    /**
     * Computed only once, so names added after the first lookup are never indexed; with duplicate
     * names the later index wins because put overwrites.
     */
    private val indicesLazy = lazy { buildIndices() }
    private val indices: Map<String, Int> get() = indicesLazy.value

    private fun buildIndices(): Map<String, Int> {
        return HashMap<String, Int>().apply {
            for (i in names.indices) {
                put(names[i], i)
            }
        }
    }

    /**
     * The count comes from the annotation lists, which gain exactly one entry per addElement call.
     */
    override val elementsCount: Int get() = propertiesAnnotations.size
    override val kind: SerialKind get() = StructureKind.CLASS

    /**
     * Equality compares only the serial name and the element descriptors, so descriptors whose
     * element names, optional flags or annotations differ can still be equal; hashCode uses the
     * same two parts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClassDescriptor) return false

        if (serialName != other.serialName) return false
        if (this.elementDescriptors() != other.elementDescriptors()) return false
        return true
    }

    override fun hashCode(): Int {
        return serialName.hashCode() * 31 + this.elementDescriptors().hashCode()
    }

    /**
     * Iterates the HashMap, so elements need not appear in the order they were added; calling this
     * also forces the lazy index map.
     */
    override fun toString(): String =
        indices.entries.joinToString(", ", "$serialName(", ")") { entry ->
            "${entry.key}: ${getElementDescriptor(entry.value).serialName}"
        }

    /**
     * addElement passes indices that grow by one at a time, so a single doubling always leaves
     * room.
     */
    private fun ensureCapacity(i: Int) {
        if (optionals.size <= i) {
            optionals = optionals.copyOf(optionals.size * 2)
        }
    }

    fun addElement(name: String, isOptional: Boolean = false) {
        this.names += name
        val i = names.size - 1
        ensureCapacity(i)
        this.optionals[i] = isOptional
        propertiesAnnotations += arrayListOf<Annotation>()
    }

    /** Stores the descriptor of the next element, in the order the elements were added. */
    fun pushDescriptor(descriptor: SerialDescriptor) {
        descriptors += descriptor
    }

    /**
     * The generated serializer's childSerializers() is queried on every lookup; an index past its
     * list falls back to pushed descriptors, and only when both miss is ElementNotFoundException
     * thrown.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        (generatedSerializer?.childSerializers()?.let { it.getOrNull(index)?.descriptor }
            ?: descriptors.getOrNull(index))
        ?: throw ElementNotFoundException(index, this)

    override fun getElementName(index: Int): String = names[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = propertiesAnnotations[index]

    override fun isElementOptional(index: Int): Boolean = optionals[index]

    /**
     * A name that was never added, or was added after the map was built, yields
     * CompositeDecoder.UNKNOWN_NAME.
     */
    override fun getElementIndex(name: String): Int = indices[name] ?: CompositeDecoder.UNKNOWN_NAME

    private class ElementNotFoundException(
        index: Int,
        descriptor: SerialDescriptor
    ) : SerializationException("Element descriptor at index $index has not been found in ${descriptor.serialName}")
}
