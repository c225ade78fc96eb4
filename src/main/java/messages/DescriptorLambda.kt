package messages

import core.authorization.AuthCallbackLambda
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

/** Fills a descriptor builder; kind 2 copies an object serializer's annotations, as AuthCallbackLambda kind 2 does. */
class DescriptorLambda(val kind: Int, val target: Any) : (ClassSerialDescriptorBuilder) -> Unit {
    override fun invoke(builder: ClassSerialDescriptorBuilder) {
        AuthCallbackLambda(kind, target).invoke(builder)
    }
}
