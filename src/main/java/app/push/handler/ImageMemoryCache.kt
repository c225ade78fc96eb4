/*
 * Removes images from a process-wide map keyed by URL and logs each outcome through the instance's
 * logger.
 */
package app.push.handler

import android.graphics.Bitmap
import app.tasks.Logger
import model.SdkInstance

internal class ImageMemoryCache(private val sdkInstance: SdkInstance) {
    companion object {
        /**
         * Held in the companion, so every ImageMemoryCache shares this one map whatever
         * SdkInstance it was built with.
         */
        val imageCache = HashMap<String, Bitmap>()

        /** Where MigrationContext.getImage keeps a loaded image. */
        const val NONE = 0
        const val MEMORY = 1
    }

    fun removeImageFromCache(url: String) {
        when {
            // A blank URL is only logged; the map is not touched.
            url.isBlank() -> Logger.log(sdkInstance.logger, 0, null, null, MemoryCacheLog(this, 0), 7)
            else -> {
                try {
                    // remove returns null for a URL not in the map, yet the removal message is
                    // still logged.
                    imageCache.remove(url).also {
                        Logger.log(sdkInstance.logger, 0, null, null, MemoryCacheUrlLog(this, url, 0), 7)
                    }
                }
                catch (e: Throwable) {
                    // The error path passes 1 and the throwable to the logger, unlike the 0 and
                    // null of the other calls.
                    Logger.log(sdkInstance.logger, 1, e, null, MemoryCacheLog(this, 1), 4)
                }
            }
        }
    }
}
