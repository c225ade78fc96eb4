package app.tasks2

import android.graphics.Typeface
import android.widget.TextView

/**
 * Holds the TextView a font is meant for, so the typeface can be applied once it has loaded.
 */
class FontHolder(private val textView: TextView) {
    fun applyTypeface(typeface: Typeface) {
        textView.typeface = typeface
    }
}
