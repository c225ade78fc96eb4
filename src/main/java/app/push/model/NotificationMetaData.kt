package app.push.model

import android.content.Context
import androidx.core.app.NotificationCompat
import app.content.TextContent
import model.SdkInstance

/** What a notification is built from: the campaign and its texts. */
class NotificationMetaData(val context: Context, val sdkInstance: SdkInstance, val payload: CampaignPayload) {

    val textContent = TextContent(payload.title, payload.message, payload.summary)

    /** Marks the rebuilt notification as the tagged update: the tag becomes its sub text. */
    fun applyTag(builder: NotificationCompat.Builder) {
        builder.mSubText = payload.tag
    }
}
