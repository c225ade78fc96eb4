package app.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.push.handler.ImageMemoryCache
import app.push.handler.MemoryCacheUrlLog
import app.storage.StorageMigrationHelper
import app.storage.db.DbAdapter
import app.tasks.Logger
import model.SdkInstance
import java.net.URL

/**
 * Built with one instance it loads notification images; built with a migration's two instances
 * and adapters it holds the helpers that read from the first and write to the second.
 */
class MigrationContext(val sdkInstance: SdkInstance) {

    var storageMigrationHelper: Any? = null
        private set
    var legacyToV3MigrationHelper: Any? = null
        private set

    constructor(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) : this(encryptedSdkInstance) {
        storageMigrationHelper = StorageMigrationHelper(context, encryptedSdkInstance)
        legacyToV3MigrationHelper = StorageMigrationHelper(context, unencryptedSdkInstance)
    }

    /** The cached image, else the downloaded one, kept in memory when cacheType is MEMORY. */
    fun getImage(url: String, cacheType: Int): Bitmap? {
        ImageMemoryCache.imageCache[url]?.let { return it }
        val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) } ?: return null
        if (cacheType == ImageMemoryCache.MEMORY) {
            ImageMemoryCache.imageCache[url] = bitmap
            Logger.log(sdkInstance.logger, 0, null, null, MemoryCacheUrlLog(ImageMemoryCache(sdkInstance), url, 1), 7)
        }
        return bitmap
    }
}
