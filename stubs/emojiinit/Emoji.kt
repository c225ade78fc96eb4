// Stand-in for the emoji font loader's callback and default loader (Google Maven only).
package emojiinit

import android.content.Context

class DefaultLoader(val context: Context)

abstract class CommonCallback {
    abstract fun onFailed(throwable: Throwable?)
}
