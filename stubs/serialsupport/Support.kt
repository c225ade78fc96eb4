// Stand-in for the serialization library's object serializer, string serializer and descriptor helpers (obfuscated names).
package serialsupport

import descriptors.BasicDescriptor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

class ObjectSerializer(val annotations: List<Annotation> = emptyList())

object TextSerializer {
    val instance: KSerializer<String> = String.serializer()
}

object DescriptorUtils {
    /** "name" or "name<type, ...>". */
    fun describe(descriptor: BasicDescriptor, typeDescriptors: List<BasicDescriptor>): String =
        if (typeDescriptors.isEmpty()) descriptor.serialName
        else typeDescriptors.joinToString(", ", descriptor.serialName + "<", ">") { it.serialName }
}
