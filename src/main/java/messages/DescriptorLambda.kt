package messages

import core.authorization.AuthCallbackLambda
import descriptors.DescriptorBuilder

/** Fills a descriptor builder; kind 2 copies an object serializer's annotations, as AuthCallbackLambda kind 2 does. */
class DescriptorLambda(val kind: Int, val target: Any) : (DescriptorBuilder) -> Unit {
    override fun invoke(builder: DescriptorBuilder) {
        AuthCallbackLambda(kind, target).invoke(builder)
    }
}
