/*
 * Preference and storage-encryption helpers for an instance. Text goes through the optional
 * encrypted storage module only when the instance enables encryption and the module has loaded.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import app.storage.encrypted.EncryptedStorageManager
import core.internal.SdkComponents
import model.SdkInstance

fun getPreference(context: Context, name: String): SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

fun clearPreference(context: Context, name: String) {
    // commit writes synchronously, so the file is already cleared when this returns.
    getPreference(context, name).edit().clear().commit()
}

fun clearData(sdkInstance: SdkInstance, context: Context) = SdkComponents.getComponents(sdkInstance, context).clearData()

fun isStorageEncryptionEnabled(sdkInstance: SdkInstance): Boolean =
    sdkInstance.initConfig.storageSecurityConfig.encryption.isEnabled

/** Values pass through the encrypted storage module when encryption is on and the module is present. */
fun encryptIfEnabled(sdkInstance: SdkInstance, context: Context, text: String): String {
    val handler = EncryptedStorageManager.handler
    // Without the module, text is stored as given even when encryption is on.
    return if (isStorageEncryptionEnabled(sdkInstance) && handler != null) handler.encrypt(text) else text
}

fun decryptIfRequired(sdkInstance: SdkInstance, context: Context, text: String): String {
    val handler = EncryptedStorageManager.handler
    // Uses the same conditions as encryptIfEnabled; otherwise text is returned unchanged.
    return if (isStorageEncryptionEnabled(sdkInstance) && handler != null) handler.decrypt(text) else text
}
