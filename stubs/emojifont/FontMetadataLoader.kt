// Stand-in for the emoji font metadata loader (Google Maven only): no font is fetched here, so loading reports failure on the loader's executor.
package emojifont

import android.content.Context
import emojiinit.CommonCallback
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor

interface MetadataLoader {
    fun load(callback: LoaderCallbackAdapter)
}

class FontMetadataLoader(val context: Context) : MetadataLoader {
    val lock = Any()
    var executor: Executor? = null

    override fun load(callback: LoaderCallbackAdapter) {
        val runOn = synchronized(lock) { executor } ?: Executor { it.run() }
        runOn.execute { callback.onFailed(IllegalStateException("No emoji font can be fetched.")) }
    }
}

/** Passes a load's failure on and then shuts the executor down. */
class LoaderCallbackAdapter(val callback: CommonCallback, val executor: ThreadPoolExecutor) {
    fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
