/*
 * A contract that returns the summary text for a preference, or null.
 */
package preference

import androidx.preference.Preference

interface PreferenceSummaryProvider {
    fun provideSummary(preference: Preference): CharSequence?
}
