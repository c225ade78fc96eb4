// Stand-in for the serialization library's generated descriptor and object serializer (obfuscated names).
package serializers

typealias GeneratedDescriptor = descriptors.BasicDescriptor

typealias SingletonSerializer = serialsupport.ObjectSerializer
