// Stand-in for the serialization library's descriptor and descriptor builder (obfuscated names in the app's code).
package descriptors

open class BasicDescriptor(
    val serialName: String,
    val elementNames: List<String> = emptyList(),
    val elementDescriptors: List<BasicDescriptor> = emptyList(),
    val typeDescriptors: List<BasicDescriptor> = emptyList()
) {
    fun getElementDescriptor(index: Int) = elementDescriptors[index]
}

typealias DescriptorBuilder = kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
