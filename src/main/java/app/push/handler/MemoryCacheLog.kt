/*
 * Supplies, on invoke, either the blank-URL message or the bare removeImageFromCache() prefix that
 * ImageMemoryCache logs with a caught throwable.
 */
package app.push.handler

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class MemoryCacheLog(
    private val cache: ImageMemoryCache,
    private val caseIndex: Int,
) : Lambda<Any>(0), Function0<Any> {

    private fun caseOne(): String {
        return "PushBase_8.3.0_MemoryCache removeImageFromCache(): Image Url is Blank"
    }

    private fun caseTwo(): String {
        return "PushBase_8.3.0_MemoryCache removeImageFromCache() : "
    }

    /**
     * Only index 0 gives the blank-URL text; any other value gives the prefix.
     */
    override fun invoke(): Any = when (caseIndex) {
        0 -> caseOne()
        else -> caseTwo()
    }
}
