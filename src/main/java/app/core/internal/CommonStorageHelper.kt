package app.core.internal

import android.content.Context
import app.core.PreferenceStore
import app.util.getPreference

/** Preferences shared by every instance of the SDK. */
class CommonStorageHelper {
    fun getPreference(context: Context) = PreferenceStore(getPreference(context, "moe_common_pref"))
}
