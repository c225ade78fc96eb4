/*
 * Enums that say whether stored preferences and storage are encrypted.
 */
package app.storage.prefs

enum class SharedPrefState { NON_ENCRYPTED, ENCRYPTED, UNDEFINED }

enum class StorageEncryptionState { NON_ENCRYPTED, ENCRYPTED }
