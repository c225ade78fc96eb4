/*
 * Log text for cached image deletion; only force appears in it.
 */
package app.push.log

import android.os.Bundle

class DeleteCachedImagesLog(val force: Boolean, val payload: Bundle, val kind: Int) : () -> String {
    override fun invoke(): String = "RichPush_5.1.0_RichPushUtils deleteCachedImages() : force: $force"
}
