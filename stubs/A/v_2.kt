// Stand-in for the support library's big-text notification style (obfuscated name).
package A

import android.app.Notification

class v_2 {
    @JvmField var b: CharSequence? = null // big content title
    @JvmField var e: CharSequence? = null // big text
    @JvmField var c: CharSequence? = null // summary text
    @JvmField var d: Boolean = false // summary set

    fun toPlatform(): Notification.BigTextStyle {
        val style = Notification.BigTextStyle().setBigContentTitle(b).bigText(e)
        if (d) style.setSummaryText(c)
        return style
    }
}
