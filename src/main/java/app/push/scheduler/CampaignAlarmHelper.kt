/*
 * Cancels a campaign's pending auto-dismiss alarm by rebuilding the broadcast PendingIntent the
 * alarm was set with and passing it to AlarmManager.
 */
package app.push.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.moengage.pushbase.internal.MoEPushReceiver
import model.SdkInstance

object CampaignAlarmHelper {
    /** Cancels the auto-dismiss alarm set for the campaign, if one is pending. */
    fun cancel(sdkInstance: SdkInstance, context: Context, payload: Bundle) {
        // The receiver class and action must match the ones the alarm was registered with, or the
        // lookup below finds nothing.
        val intent = Intent(context, MoEPushReceiver::class.java).setAction("MOE_ACTION_NOTIFICATION_AUTO_DISMISS")
        // FLAG_NO_CREATE returns null instead of creating an intent, so when no alarm is pending
        // the method returns early.
        val pending = PendingIntent.getBroadcast(
            context, payload.getString("gcm_campaign_id", "").hashCode(), intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pending)
        sdkInstance.logger.log { "PushBase_8.3.0_CampaignAlarmHelper cancel() : alarm cancelled" }
    }
}
