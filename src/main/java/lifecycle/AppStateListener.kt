package lifecycle

import android.content.Context

interface AppStateListener {
    fun onAppBackground(context: Context)
}
