// Stand-in for androidx.preference (Google Maven only): a preference knows its context; a list preference, the entry picked.
package androidx.preference

import android.content.Context

open class Preference(val context: Context)

open class ListPreference(context: Context) : Preference(context) {
    var entry: CharSequence? = null
}
