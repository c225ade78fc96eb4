package app.activity

import android.content.Context
import java.io.File

/**
 * Kind 1 records that the profile was installed by writing a marker file under filesDir.
 */
class ContextAction(private val context: Context, private val kind: Int) : Runnable {
    override fun run() {
        val marker = File(context.filesDir, MARKER_FILE)
        if (kind == 1) marker.writeText(System.currentTimeMillis().toString())
    }

    companion object {
        const val MARKER_FILE = "profile_installed"
    }
}
