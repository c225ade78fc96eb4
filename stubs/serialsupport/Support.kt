// Stand-in for the serialization library's object serializer, whose annotations are not public, and its descriptor text.
package serialsupport

import descriptors.BasicDescriptor

class ObjectSerializer(val annotations: List<Annotation> = emptyList())

object DescriptorUtils {
    /** "name" or "name<type, ...>". */
    fun describe(descriptor: BasicDescriptor, typeDescriptors: List<BasicDescriptor>): String =
        if (typeDescriptors.isEmpty()) descriptor.serialName
        else typeDescriptors.joinToString(", ", descriptor.serialName + "<", ">") { it.serialName }
}
