// Stand-in for the emoji library's default config factory (Google Maven only): a config exists only when a font provider is installed.
package helpers

import android.content.Context
import android.content.Intent
import emojifont.FontMetadataLoader
import emojifont.MetadataLoader

class FontConfig(val metadataLoader: MetadataLoader)

object FontConfigFactory {
    @JvmStatic
    fun create(context: Context): FontConfig? {
        val providers = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
        return if (providers.isEmpty()) null else FontConfig(FontMetadataLoader(context))
    }
}
