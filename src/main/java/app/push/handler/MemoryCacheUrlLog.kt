/*
 * Supplies, on invoke, a removal or a saving message that ends with the given url.
 */
package app.push.handler

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class MemoryCacheUrlLog(
    private val cache: ImageMemoryCache,
    private val url: String,
    private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {

    private fun caseOne(): String {
        return "PushBase_8.3.0_MemoryCache removeImageFromCache(): Removing image from Cache -$url"
    }

    private fun caseTwo(): String {
        return "PushBase_8.3.0_MemoryCache Saving image in Memory Cache - $url"
    }

    /**
     * Index 0 gives the removal text, as ImageMemoryCache passes it; any other value gives the
     * saving text.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseOne()
        else -> caseTwo()
    }
}
