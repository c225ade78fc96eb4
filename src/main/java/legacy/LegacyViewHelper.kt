package legacy

import android.view.View

/** Keyboard control through the input method manager, below API 30. */
class LegacyViewHelper(val view: View)
