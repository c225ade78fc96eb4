/*
 * Process-wide storage encryption state, visible across threads, starting unencrypted.
 */
package app.migration

import app.storage.prefs.StorageEncryptionState

object AttributeMigration {
    @Volatile
    var state = StorageEncryptionState.NON_ENCRYPTED
}
