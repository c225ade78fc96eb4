// Stand-ins for the push SDK's receiver and service: they dismiss a campaign's notification when its time is up or forget it when the user clears it.
package com.moengage.pushbase.internal

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.push.handler.ReceiverLog
import app.push.handler.WorkerLog
import app.push.util.dismissNotification
import app.tasks.Logger
import app.push.util.getCampaignTag
import core.internal.SdkHolder
import storage.ComponentRegistry

class MoEPushReceiver : BroadcastReceiver() {
    val tag = "PushBase_8.3.0_MoEPushReceiver"

    override fun onReceive(context: Context, intent: Intent) {
        val logger = SdkHolder.defaultInstance?.logger ?: return
        Logger.log(logger, 5, null, null, ReceiverLog(this, intent.action ?: "", 2), 7)
        if (intent.action != "MOE_ACTION_NOTIFICATION_AUTO_DISMISS") return
        val campaignTag = getCampaignTag(intent.getStringExtra("gcm_campaign_id") ?: "")
        Logger.log(logger, 5, null, null, ReceiverLog(this, campaignTag, 0), 7)
        dismissNotification(context, campaignTag)
        Logger.log(logger, 5, null, null, ReceiverLog(this, campaignTag, 1), 7)
    }
}

class MoEPushWorker : Service() {
    val tag = "PushBase_8.3.0_MoEPushWorker"

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val sdkInstance = SdkHolder.defaultInstance
        if (sdkInstance != null && intent?.action == "ACTION_NOTIFICATION_CLEARED") {
            Logger.log(sdkInstance.logger, 5, null, null, WorkerLog(this, 1), 7)
            val campaignId = intent.getStringExtra("gcm_campaign_id") ?: ""
            ComponentRegistry.of(sdkInstance, this).dbAdapter.delete("PUSH_REPOST_CAMPAIGNS", "campaign_id = ?", arrayOf(campaignId))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
