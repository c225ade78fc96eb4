/*
 * Declares the foreground callback and a process-wide, duplicate-free, copy-on-write set of
 * background listeners.
 */
package listeners

import android.content.Context
import lifecycle.AppBackgroundListener
import java.util.concurrent.CopyOnWriteArraySet

interface AppForegroundListener {
    fun onAppForeground(context: Context)
}

object ListenerRegistry {
    val backgroundListeners = CopyOnWriteArraySet<AppBackgroundListener>()
}
