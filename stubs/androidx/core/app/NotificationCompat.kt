// Stand-in for androidx's NotificationCompat (Google Maven only): the builder's fields that the app sets are copied onto a platform Notification.Builder by build().
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap

class NotificationCompat {

    class Action(val icon: Int, val title: CharSequence?, val actionIntent: PendingIntent?)

    class BigTextStyle {
        @JvmField var mBigContentTitle: CharSequence? = null
        @JvmField var mBigText: CharSequence? = null
        @JvmField var mSummaryText: CharSequence? = null
        @JvmField var mSummaryTextSet: Boolean = false

        fun toPlatform(): Notification.BigTextStyle {
            val style = Notification.BigTextStyle().setBigContentTitle(mBigContentTitle).bigText(mBigText)
            if (mSummaryTextSet) style.setSummaryText(mSummaryText)
            return style
        }
    }

    class Builder(val mContext: Context, val mChannelId: String) {
        @JvmField var mContentTitle: CharSequence? = null
        @JvmField var mContentText: CharSequence? = null
        @JvmField var mSubText: CharSequence? = null
        @JvmField var mNotification: Notification = Notification() // icon, delete intent and time live here
        @JvmField var mColor: Int = 0
        @JvmField var mContentIntent: PendingIntent? = null
        @JvmField var mTimeout: Long = 0L // timeout after, in ms; 0 is none
        @JvmField var mSilent: Boolean = false // the platform builder has no silent switch: it alerts only once
        @JvmField val mActions: MutableList<Action> = mutableListOf()
        private var largeIcon: Bitmap? = null
        private var style: BigTextStyle? = null

        fun setLargeIcon(bitmap: Bitmap?) { largeIcon = bitmap }

        fun setStyle(style: BigTextStyle) { this.style = style }

        fun build(): Notification {
            val builder = Notification.Builder(mContext, mChannelId)
                .setContentTitle(mContentTitle).setContentText(mContentText).setSubText(mSubText).setColor(mColor)
                .setContentIntent(mContentIntent).setDeleteIntent(mNotification.deleteIntent).setWhen(mNotification.`when`)
                .setOnlyAlertOnce(mSilent).setLargeIcon(largeIcon)
                .setSmallIcon(if (mNotification.icon != 0) mNotification.icon else android.R.drawable.sym_def_app_icon)
            if (mTimeout > 0) builder.setTimeoutAfter(mTimeout)
            style?.let { builder.setStyle(it.toPlatform()) }
            mActions.forEach { builder.addAction(Notification.Action.Builder(null, it.title, it.actionIntent).build()) }
            return builder.build()
        }

        companion object {
            /** Limits a text to the 5120 characters a notification keeps. */
            @JvmStatic
            fun limitCharSequenceLength(text: CharSequence?): CharSequence? =
                if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
        }
    }
}
