/*
 * Helpers for showing and removing campaign notifications. Each notification is posted under a
 * per-campaign tag with one shared id, so a campaign holds at most one notification and a later
 * post replaces it.
 */
package app.push.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.manager.ExecutorHolder
import app.processing.PayloadProcessor
import app.push.model.CampaignPayload
import model.SdkInstance

/**
 * Every notification uses this id; the tag alone tells them apart.
 */
private const val NOTIFICATION_ID = 17987

/**
 * UPDATE_CURRENT replaces the extras of a matching existing PendingIntent; IMMUTABLE stops
 * receivers from changing it.
 */
private val immutable = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

fun CampaignPayload.isSilent() = notificationType == "gcm_silentNotification"

/**
 * Channels exist only from Android O, so below it every channel id counts as valid.
 */
fun Context.isValidChannel(channelId: String): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel(channelId) != null

/**
 * With no launcher activity, an empty Intent still carries the extras.
 */
fun Context.getLaunchIntent(extras: Bundle): Intent =
    (packageManager.getLaunchIntentForPackage(packageName) ?: Intent()).putExtras(extras)

fun Context.getActivityPendingIntent(requestCode: Int, intent: Intent): PendingIntent =
    PendingIntent.getActivity(this, requestCode, intent, immutable)

fun Context.getBroadcastPendingIntent(requestCode: Int, intent: Intent): PendingIntent =
    PendingIntent.getBroadcast(this, requestCode, intent, immutable)

/** The notification tag of a campaign; blank when there is no campaign. */
fun getCampaignTag(campaignId: String) = if (campaignId.isBlank()) "" else "moe_$campaignId"

/**
 * Posting again with the same tag replaces that campaign's notification.
 */
fun notify(context: Context, notification: Notification, tag: String) =
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(tag, NOTIFICATION_ID, notification)

/**
 * Removes only the notification posted with this tag.
 */
fun dismissNotification(context: Context, tag: String) =
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(tag, NOTIFICATION_ID)

fun onPushHandled(context: Context, sdkInstance: SdkInstance, payload: CampaignPayload) =
    PayloadProcessor.process(context, sdkInstance, payload)

fun runOnMain(task: kotlin.jvm.functions.Function0<Unit>) {
    // The task is posted even when called on the main thread, so it never runs inline.
    ExecutorHolder.mainHandler.post { task.invoke() }
}
