// Stand-in for the serialization library's plugin-generated descriptor, whose element and type parameter lists are not public.
package descriptors

open class BasicDescriptor(
    val serialName: String,
    val elementNames: List<String> = emptyList(),
    val elementDescriptors: List<BasicDescriptor> = emptyList(),
    val typeDescriptors: List<BasicDescriptor> = emptyList()
) {
    fun getElementDescriptor(index: Int) = elementDescriptors[index]
}
