package insets

import android.view.View

/** Keyboard control through window insets, API 30 and up. */
class WindowInsetsHelper(val view: View)
