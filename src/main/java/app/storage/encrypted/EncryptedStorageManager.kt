package app.storage.encrypted

import android.content.Context
import android.content.SharedPreferences
import model.InstanceMeta

interface EncryptedStorageHandler {
    fun getEncryptedSharedPreference(context: Context, instanceMeta: InstanceMeta): SharedPreferences
    fun encrypt(text: String): String
    fun decrypt(text: String): String
}

/**
 * The encrypted storage module is optional: handler stays null when it is not part of the build.
 */
object EncryptedStorageManager {
    val handler: EncryptedStorageHandler? = try {
        Class.forName("com.moengage.encryptedstorage.internal.EncryptedStorageHandlerImpl").newInstance() as EncryptedStorageHandler
    } catch (t: Throwable) {
        null
    }
}
