package listeners

import android.content.Context
import lifecycle.AppStateListener
import java.util.concurrent.CopyOnWriteArraySet

interface AppForegroundListener {
    fun onAppForeground(context: Context)
}

object ListenerRegistry {
    val appListeners = CopyOnWriteArraySet<AppStateListener>()
}
