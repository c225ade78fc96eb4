/*
 * A callback that receives a context when the app goes to the background.
 */
package lifecycle

import android.content.Context

interface AppBackgroundListener {
    fun onAppBackground(context: Context)
}
