// Stand-in for the emoji font loader's callback and default loader (Google Maven only), with the serialization helpers the app reaches under the same obfuscated name.
package emojiinit

import android.content.Context
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer

class DefaultLoader(val context: Context)

abstract class CommonCallback {
    abstract fun onFailed(throwable: Throwable?)

    companion object {
        @JvmStatic
        fun prepareStringSerializer(companion: String.Companion) = companion

        @JvmStatic
        fun mapSerializer(serializer: KSerializer<String>) = MapSerializer(serializer, serializer)
    }
}
