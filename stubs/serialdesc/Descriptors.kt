// Stand-in for the serialization library's descriptor kinds (obfuscated names), onto kotlinx.serialization.
package serialdesc

import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

typealias Descriptor = kotlinx.serialization.descriptors.SerialDescriptor

typealias ClassDescriptor = descriptors.BasicDescriptor

object DescriptorKind {
    val objectKind: SerialKind = StructureKind.OBJECT
}
