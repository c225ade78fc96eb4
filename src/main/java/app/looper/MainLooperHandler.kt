package app.looper

import android.os.Build
import android.os.Handler
import android.os.Looper

object MainLooperHandler {
    /**
     * On API 28 and above the handler is asynchronous, so its messages skip sync barriers; older
     * versions get a plain Handler.
     */
    fun create(looper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler.createAsync(looper) else Handler(looper)
}
