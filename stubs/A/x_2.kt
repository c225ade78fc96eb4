// Stand-in for the support library's notification builder (obfuscated name): the fields the app sets are copied onto a platform Notification.Builder by a().
package A

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap

class x_2(val context: Context, val channelId: String) {
    @JvmField var e: CharSequence? = null // title
    @JvmField var f: CharSequence? = null // text
    @JvmField var m: CharSequence? = null // sub text
    @JvmField var u: Notification = Notification() // icon, delete intent and time live here
    @JvmField var p: Int = 0 // accent colour
    @JvmField var g: PendingIntent? = null // content intent
    @JvmField var s: Long = 0L // timeout after, in ms; 0 is none
    @JvmField var v: Boolean = false // alert only once
    @JvmField val b: MutableList<r_2> = mutableListOf()
    private var largeIcon: Bitmap? = null
    private var style: v_2? = null

    fun d(bitmap: Bitmap?) { largeIcon = bitmap }

    fun e(style: v_2) { this.style = style }

    /** Builds the notification. */
    fun a(): Notification {
        val builder = Notification.Builder(context, channelId)
            .setContentTitle(e).setContentText(f).setSubText(m).setColor(p)
            .setContentIntent(g).setDeleteIntent(u.deleteIntent).setWhen(u.`when`)
            .setOnlyAlertOnce(v).setLargeIcon(largeIcon)
            .setSmallIcon(if (u.icon != 0) u.icon else android.R.drawable.sym_def_app_icon)
        if (s > 0) builder.setTimeoutAfter(s)
        style?.let { builder.setStyle(it.toPlatform()) }
        b.forEach { builder.addAction(Notification.Action.Builder(null, it.title, it.intent).build()) }
        return builder.build()
    }

    companion object {
        /** Limits a text to the 5120 characters a notification keeps. */
        @JvmStatic
        fun b(text: CharSequence?): CharSequence? =
            if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
    }
}
