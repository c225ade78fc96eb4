/*
 * Builds and posts a push notification from a raw payload bundle, and records campaign state
 * around each post. showNotification holds the shared lock while it runs a chain of checks: parse,
 * silent type, validity, already shown and environment. Any failing check throws an
 * IllegalStateException that the same method catches and logs. An accepted campaign clears the
 * previous campaign's notification, records its own state, and builds its notification through
 * createPushTrackerIntent and createNotificationBuilder. It then posts the notification, runs
 * postNotificationProcessing, and may post a second, silent, tagged version. clearPreviousCampaign
 * must read the last-shown campaign id before saveCampaignState overwrites it, so their order in
 * showNotification matters.
 */
package app.push.handler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import app.push.model.CampaignPayload
import app.model.MigrationContext
import model.SdkInstance
import app.push.PushHelper
import app.push.campaign.PushCampaignManager
import app.push.scheduler.CampaignAlarmHelper
import app.push.util.dismissNotification
import app.push.util.getActivityPendingIntent
import app.push.util.getBroadcastPendingIntent
import app.push.util.getCampaignTag
import app.push.util.getLaunchIntent
import app.push.util.isSilent
import app.push.util.isValidChannel
import app.push.util.notify
import app.push.util.onPushHandled
import app.push.util.runOnMain
import storage.ComponentRegistry
import app.tasks.PushProcessTask
import app.push.model.NotificationMetaData
import com.moengage.pushbase.activities.PushClickDialogTracker
import com.moengage.pushbase.activities.PushTracker
import com.moengage.pushbase.internal.MoEPushReceiver
import com.moengage.pushbase.internal.MoEPushWorker
import com.moengage.pushbase.push.PushMessageListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * All state lives in the fields below. Apart from the per-call PushCampaignManager instances,
 * every method works through the one SdkInstance passed in here.
 */
class PushNotificationHandler(val sdkInstance: SdkInstance) {

    /**
     * The shared manager handles the SDK-enabled, payload-valid and already-shown checks. Parsing,
     * silent handling and click handling each create their own PushCampaignManager with a
     * different integer argument.
     */
    val campaignManager = PushCampaignManager(sdkInstance, 5)

    /**
     * Held for the whole of showNotification, so two payloads handled by this instance never
     * interleave the already-shown check with the write of the last-shown campaign id.
     */
    val lock: Any = Any()

    /**
     * Read once at construction and fetched again from ComponentRegistry on every accepted
     * showNotification call. createNotificationBuilder uses whichever listener was stored last.
     */
    var pushListener: PushMessageListener = ComponentRegistry.get(sdkInstance).pushListener

    /**
     * Most values are read from metaObj (its context, payload and sdkInstance), not from the
     * context parameter or the class property. payload is used only for the silent flag and the
     * posted time. Optional parts that fail are logged and left out, and the builder is still
     * returned.
     */
    fun createNotificationBuilder(
        context: Context,
        payload: CampaignPayload,
        metaObj: NotificationMetaData,
        pushTrackerIntent: Intent
    ): NotificationCompat.Builder {

        sdkInstance.logger.log { "createNotificationBuilder(): " }
        // The silent flag later decides whether a fresh posted time is stamped and sets mSilent on
        // the builder.
        val isSilentPush = payload.isSilent()
        if (!isSilentPush) {
            pushListener.sdkInstance.logger.log { "createNotificationBuilder(): notifying listener" }
        }

        val notificationPayload = metaObj.payload

        val moeChannelId = notificationPayload.channelId
        val ctx = metaObj.context
        // The fallback id is written back into the payload object itself, so any later reader of
        // channelId sees "moe_default_channel" and not the rejected id.
        if (!ctx.isValidChannel(moeChannelId)) {
            notificationPayload.channelId = "moe_default_channel"
        }

        val notificationBuilder =
            NotificationCompat.Builder(ctx, notificationPayload.channelId)

        val textContent = metaObj.textContent
        // limitCharSequenceLength caps very long text before it reaches the platform; the same
        // capped values are reused for the expanded style.
        notificationBuilder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(textContent.title)
        notificationBuilder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(textContent.message)

        if (textContent.summary.isNotBlank()) {
            notificationBuilder.mSubText = NotificationCompat.Builder.limitCharSequenceLength(textContent.summary)
        }

        // Shadows the class property, so icon, color and large-icon settings come from the
        // metadata's instance.
        val sdkInstance = metaObj.sdkInstance
        val icon = sdkInstance.initConfig.push.smallIcon.smallIconId
        // -1 marks an unconfigured icon; in that case the builder's default icon stays in place.
        if (icon != -1) {
            notificationBuilder.mNotification.icon = icon
        }

        val showLargeIcon = sdkInstance.initConfig.push.smallIcon.largeIconEnabled
        if (showLargeIcon) {
            try {
                val richContent = notificationPayload.addOnFeatures
                val largeIconUrl = richContent.largeIconUrl

                try {
                    var largeIconBitmap: Bitmap? = null
                    // A blank URL skips the fetch. Persistent notifications use the MEMORY cache
                    // type and all others use NONE; the finally block in showNotification clears
                    // the cache entry for this URL.
                    if (largeIconUrl.isNotBlank()) {

                        val cacheType = if (richContent.isPersistent) {
                            ImageMemoryCache.MEMORY
                        } else {
                            ImageMemoryCache.NONE
                        }

                        val migrationContext =
                            MigrationContext(sdkInstance)
                        largeIconBitmap = migrationContext.getImage(largeIconUrl, cacheType)
                    }

                    // The bundled resource is decoded only when there was no URL or the fetch
                    // returned null, so a downloaded image always wins.
                    if (largeIconBitmap == null && sdkInstance.initConfig.push.smallIcon.largeIconId != -1) {
                        largeIconBitmap = BitmapFactory.decodeResource(
                            ctx.resources,
                            sdkInstance.initConfig.push.smallIcon.largeIconId,
                            null
                        )
                    }

                    if (largeIconBitmap != null) {
                        notificationBuilder.setLargeIcon(largeIconBitmap)
                    }
                } catch (e: Throwable) {
                    sdkInstance.logger.log(1, e) { "createNotificationBuilder(): " }
                }
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) { "createNotificationBuilder(): " }
            }
        }

        val color = sdkInstance.initConfig.push.smallIcon.notificationColor
        if (color != -1) {
            // The config value is used as a color resource id and resolved through resources; -1
            // means no color is set.
            notificationBuilder.mColor = ctx.resources.getColor(color)
        }

        // The expanded view repeats the capped title and message. The summary line is set,
        // together with its flag, only when the summary is not blank.
        val style = NotificationCompat.BigTextStyle()
        style.mBigContentTitle = NotificationCompat.Builder.limitCharSequenceLength(textContent.title)
        style.mBigText = NotificationCompat.Builder.limitCharSequenceLength(textContent.message)
        if (textContent.summary.isNotBlank()) {
            style.mSummaryText = NotificationCompat.Builder.limitCharSequenceLength(textContent.summary)
            style.mSummaryTextSet = true
        }
        notificationBuilder.setStyle(style)

        if (notificationPayload.actionButtons.isNotEmpty()) {
            try {
                sdkInstance.logger.log { "createNotificationBuilder(): adding actions" }
                // A null action is skipped with continue. Any exception while building one button
                // breaks out of the loop, so buttons added earlier stay and later ones are
                // dropped.
                for (actionRef in notificationPayload.actionButtons) {
                    var actionIntent: Intent
                    val actionJson = actionRef.action ?: continue

                    val actionName = actionJson.getString("name")

                    // "remindLater" opens PushClickDialogTracker as a new, cleared task. Every
                    // other action uses the app's launch intent built from the same payload
                    // extras.
                    val isRemindLaterAction = "remindLater" == actionName

                    val baseExtras = notificationPayload.payload
                    try {
                        if (isRemindLaterAction) {
                            actionIntent =
                                Intent(ctx, PushClickDialogTracker::class.java)
                            actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                            actionIntent.putExtras(baseExtras)
                        } else {
                            actionIntent = ctx.getLaunchIntent(baseExtras)
                        }

                        actionIntent.putExtra("moe_action_id", actionRef.actionId)

                        // The single action is wrapped as {"actions":[action]}, so whatever reads
                        // "moe_action" always gets an array with one element.
                        val jsonArray = JSONArray()
                        jsonArray.put(actionJson)
                        val actionsJson = JSONObject()
                        actionsJson.put("actions", jsonArray)

                        actionIntent.putExtra("moe_action", actionsJson.toString())

                        // Each PendingIntent takes its request code from the clock so that codes
                        // differ between notifications; for example, a nanoTime of 123456789012
                        // gives 789012.
                        val requestCode = (System.nanoTime() % 1000000).toInt()
                        val actionPendingIntent = ctx.getActivityPendingIntent(
                            requestCode,
                            actionIntent
                        )
                        notificationBuilder.mActions.add(
                            NotificationCompat.Action(
                                0,
                                actionRef.title, actionPendingIntent
                            )
                        )
                    } catch (t: Throwable) {
                        sdkInstance.logger.log(1, t) { "createNotificationBuilder(): " }
                        break
                    }
                }
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) { "createNotificationBuilder(): " }
            }
        }

        // -1L disables auto dismiss. The value multiplied by 1000 is used as an absolute
        // wall-clock time in milliseconds on both branches below.
        val dismissTimer = notificationPayload.addOnFeatures.autoDismissTime
        if (dismissTimer != -1L) {
            sdkInstance.logger.log { "createNotificationBuilder(): auto dismiss" }
            // auto dismiss time is given in seconds
            val dismissDate = dismissTimer * 1000
            // Below Android O, an RTC_WAKEUP alarm later sends MoEPushReceiver the auto-dismiss
            // action with the campaign id. From O on, the builder timeout is used instead.
            if (Build.VERSION
                .SDK_INT < Build.VERSION_CODES.O
            ) {
                val pendingIntentId = (System.nanoTime() % 1000000).toInt()
                val autoDismissIntent = Intent(ctx, MoEPushReceiver::class.java)
                autoDismissIntent.putExtra("gcm_campaign_id", notificationPayload.campaignId)
                autoDismissIntent.action = "MOE_ACTION_NOTIFICATION_AUTO_DISMISS"
                val autoDismissPendingIntent = ctx.getBroadcastPendingIntent(
                    pendingIntentId,
                    autoDismissIntent
                )
                val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // This Kotlin index assignment calls AlarmManager.set(type, triggerAtMillis,
                // operation).
                alarmManager[AlarmManager.RTC_WAKEUP, dismissDate] = autoDismissPendingIntent
            } else {
                // The timeout is relative. If now is 60000 ms before dismissDate, the notification
                // times out after 60000 ms; a dismissDate already in the past gives a negative
                // value.
                notificationBuilder.mTimeout = dismissDate - System.currentTimeMillis()
            }
        }

        // This is the delete intent: clearing the notification starts MoEPushWorker with the full
        // payload extras and the cleared action.
        val worker = Intent(ctx, MoEPushWorker::class.java)
        worker.putExtras(notificationPayload.payload)
        worker.action = "ACTION_NOTIFICATION_CLEARED"

        // FLAG_IMMUTABLE is added only from M, where it exists. FLAG_UPDATE_CURRENT refreshes the
        // extras of a matching pending intent already held by the system.
        val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        val pendingIntent = PendingIntent.getService(
            ctx,
            (System.nanoTime() % 1000000).toInt() or 0x1f5,
            worker,
            flag
        )
        notificationBuilder.mNotification.deleteIntent = pendingIntent

        // Tapping the notification body fires the tracker intent from createPushTrackerIntent
        // through an activity PendingIntent with its own clock-based code.
        val pendingIntentId = (System.nanoTime() % 1000000).toInt()

        val contentIntent = ctx.getActivityPendingIntent(pendingIntentId, pushTrackerIntent)
        notificationBuilder.mContentIntent = contentIntent
        // Only non-silent pushes stamp a fresh posted time. A silent push shows whatever time is
        // already in the bundle, which is 0 if the key was never set.
        if (!isSilentPush) {
            payload.payload.putLong(
                "moe_notification_posted_time",
                System.currentTimeMillis()
            )
        }
        notificationBuilder.mNotification.`when` = payload.payload.getLong("moe_notification_posted_time")
        notificationBuilder.mSilent = isSilentPush
        return notificationBuilder
    }

    /**
     * The action is set to the current time in milliseconds, so intents for different
     * notifications do not compare equal and do not share one PendingIntent. The full payload
     * travels as extras.
     */
    fun createPushTrackerIntent(
        context: Context, notificationPayload: CampaignPayload
    ): Intent {
        sdkInstance.logger.log { "createPushTrackerIntent(): " }
        val pushTrackerIntent = Intent(context, PushTracker::class.java)
        pushTrackerIntent.action = "" + System.currentTimeMillis()
        pushTrackerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        pushTrackerIntent.putExtras(notificationPayload.payload)
        return pushTrackerIntent
    }

    /**
     * Every rejection below is an IllegalStateException caught by this method's own catch, so
     * callers never see an exception; the only trace is the log.
     */
    fun showNotification(context: Context, payload: Bundle) {
        synchronized(lock) {
            var largeIconUrl: String? = null
            try {
                sdkInstance.logger.log { "showNotification(): " }

                if (!PushHelper.getInstance().isMoEngagePayload(payload)) {
                    throw IllegalStateException("Not a MoEngage payload, will not process.")
                }

                if (!campaignManager.isSdkEnabled(context)) {
                    throw IllegalStateException("Cannot show notification in current SDK state.")
                }

                // Parsing throws on a malformed bundle, which also ends up in the catch block
                // below.
                val notificationPayload = PushCampaignManager(sdkInstance, 11).parse(payload)

                // Recorded before any later check, so the finally block clears the cached image
                // even when the campaign is rejected.
                largeIconUrl = notificationPayload.addOnFeatures.largeIconUrl

                // Submitted for every parsed payload, before the silent, validity, duplicate and
                // environment checks.
                sdkInstance.taskHandler.submit(PushPayloadRunnable(this, context, notificationPayload))

                // Silent campaigns are handed to handleSilent and then aborted, so they are never
                // posted.
                if ("gcm_silentNotification" == notificationPayload.notificationType) {
                    PushCampaignManager(sdkInstance, 10).handleSilent(true, context)
                    throw IllegalStateException("Cannot show campaign, silent push")
                }

                if (!campaignManager.isPayloadValid(notificationPayload)) {
                    throw IllegalStateException("Cannot show notification, either payload is invalid or not enough meta data to show campaign.")
                }

                // Stops a campaign from being posted again once this check reports it as already
                // shown.
                if (campaignManager.isCampaignShown(context, notificationPayload)) {
                    throw IllegalStateException("Campaign already shown, cannot show campaign again.")
                }

                // the campaign's environment has to match the environment of the SDK instance
                val campaignEnv = payload.getString("moe_app_id", null)
                // For example, an app id ending in "_DEBUG" passes only in a test environment, and
                // an app id without that suffix passes only outside one.
                val isTestEnvironment = sdkInstance.instanceMeta.isTestEnvironment
                // A missing or blank app id is rejected. Otherwise the campaign passes only when
                // campaignEnv.endsWith("_DEBUG") and isTestEnvironment are both true or both false.
                if (campaignEnv.isNullOrBlank() ||
                    ((!campaignEnv.endsWith("_DEBUG") || !isTestEnvironment) &&
                        (campaignEnv.endsWith("_DEBUG") || isTestEnvironment))
                ) {
                    throw IllegalStateException("Campaign not suitable for currently set environment.")
                }

                // Fetched again here so this post and createNotificationBuilder use the current
                // registered listener.
                pushListener = ComponentRegistry.get(sdkInstance).pushListener

                sdkInstance.logger.log { "showNotification(): " }
                // Listener callback type 0 is posted to the main thread only when the payload is
                // not a re-notify.
                if (notificationPayload.payload.getBoolean(
                        "moe_re_notify",
                        false
                    ).not()
                ) {
                    runOnMain(
                        PushListenerCallback(
                            this,
                            context,
                            notificationPayload,
                            0
                        )
                    )
                }
                pushListener.sdkInstance.logger.log { "showNotification(): push received" }

                val isReNotifyCampaign: Boolean =
                    payload.getBoolean("moe_re_notify", false)

                sdkInstance.logger.log { "showNotification(): re-notify $isReNotifyCampaign" }
                // The receipt time is stamped only on first delivery, so a re-notify keeps its
                // first receipt time.
                if (!isReNotifyCampaign) {
                    payload.putLong(
                        "MOE_MSG_RECEIVED_TIME",
                        System.currentTimeMillis()
                    )
                }
                // A skipped first delivery is stored and marked handled but never posted. Passing
                // true to saveCampaignState leaves the last-shown id untouched, and the finally
                // block still runs.
                if (notificationPayload.addOnFeatures.shouldSkipNotification && !isReNotifyCampaign) {
                    sdkInstance.logger.log { "showNotification(): silent re-notify" }
                    sdkInstance.logger.log { "showNotification(): handling silent re-notify" }
                    PushHelper.savePayload(sdkInstance, context, notificationPayload.payload)
                    onPushHandled(context, sdkInstance, notificationPayload)
                    saveCampaignState(context, notificationPayload, true)
                    return
                }

                // Must come before saveCampaignState, because clearPreviousCampaign compares
                // against the last-shown id that saveCampaignState is about to replace.
                clearPreviousCampaign(context, notificationPayload)
                val campaignTag = getCampaignTag(notificationPayload.campaignId)
                // false here means both the CAMPAIGNLIST row and the last-shown campaign id are
                // written.
                saveCampaignState(context, notificationPayload, false)

                val pushTrackerIntent = createPushTrackerIntent(context, notificationPayload)
                val metadataObject = NotificationMetaData(context, sdkInstance, notificationPayload)

                val notificationBuilder = createNotificationBuilder(
                    context,
                    notificationPayload,
                    metadataObject,
                    pushTrackerIntent
                )
                pushListener.sdkInstance.logger.log { "showNotification(): notification builder created" }
                val notification = notificationBuilder.build()
                pushListener.sdkInstance.logger.log { "showNotification(): notification built" }
                val isPersistent = notificationPayload.addOnFeatures.isPersistent
                // Without braces this condition guards only notify. Posting is skipped just for
                // persistent re-notify campaigns, and postNotificationProcessing always runs.
                if (isPersistent.not() || isReNotifyCampaign.not())
                notify(
                    context, notification,
                    campaignTag
                )
                postNotificationProcessing(context, notificationPayload)

                sdkInstance.logger
                    .log {
                        "showNotification(): campaign shown"
                    }
                // With no tag, the first post is the final one.
                if (notificationPayload.tag.isNullOrBlank()) {
                    sdkInstance.logger
                        .log { "showNotification(): no tag" }
                    return
                }

                sdkInstance.logger.log { "showNotification(): tag" }
                // The tagged version goes out with the same campaign tag, so it replaces the first
                // post. mSilent keeps this update from alerting a second time.
                metadataObject.applyTag(notificationBuilder)
                notificationBuilder.mSilent = true
                val tagNotification = notificationBuilder.build()

                notify(
                    context,
                    tagNotification,
                    campaignTag
                )
            } catch (e: Throwable) {
                sdkInstance.logger.log(1, e) { "showNotification(): " }
            } finally {
                // Runs on every exit, including the early returns and caught rejections.
                if (largeIconUrl != null) {
                    ImageCacheCleaner(sdkInstance).clear(largeIconUrl)
                }
            }
        }
    }

    /**
     * Nothing happens when multiple notifications are allowed or when the last-shown id equals the
     * incoming one. Otherwise the old notification is dismissed and alarms built from its stored
     * payload are cancelled.
     */
    fun clearPreviousCampaign(
        context: Context,
        payload: CampaignPayload
    ) {
        if (payload.addOnFeatures.showMultipleNotifications) return
        sdkInstance.logger.log { "clearPreviousCampaign(): " }
        val isSameCampaign = ComponentRegistry.getRepository(sdkInstance, context)
            .localRepository.getLastShownCampaignId() == payload.campaignId
        sdkInstance.logger.log { "clearPreviousCampaign(): should clear ${!isSameCampaign}" }
        if (!isSameCampaign) {
            sdkInstance.logger.log { "clearPreviousCampaign(): clearing previous campaign" }
            sdkInstance.logger.log { "clearPreviousCampaign(): dismissing previous notification" }
            val repository = ComponentRegistry.getRepository(sdkInstance, context)
            val localRepository = repository.localRepository
            val previousTag = getCampaignTag(localRepository.getLastShownCampaignId())
            repository.sdkInstance.logger.log { "clearPreviousCampaign(): previous tag $previousTag" }
            // A blank tag means no earlier campaign was recorded, so nothing is dismissed or
            // cancelled.
            if (!previousTag.isBlank()) {
                dismissNotification(context, previousTag)
                val previousCampaignId = localRepository.getLastShownCampaignId()
                val repositorySdkInstance = localRepository.sdkInstance
                repositorySdkInstance.logger.log { "clearPreviousCampaign(): fetching $previousCampaignId" }
                var previousPayload: CampaignPayload? = null
                var cursor: Cursor? = null
                try {
                    cursor = localRepository.getTemplatePayloadCursor(previousCampaignId)
                    // Only the first row is read, and the cursor is closed in finally even when
                    // the read throws.
                    if (cursor != null && cursor.moveToFirst()) {
                        previousPayload = localRepository.marshallingHelper.readCampaignPayload(cursor)
                    }
                } catch (t: Throwable) {
                    repositorySdkInstance.logger.log(1, t) { "clearPreviousCampaign(): " }
                } finally {
                    cursor?.close()
                }
                // Alarms are cancelled only when the previous payload could be loaded; if the load
                // fails, the notification is still dismissed.
                if (previousPayload != null) {
                    CampaignAlarmHelper.cancel(sdkInstance, context, previousPayload.payload)
                }
            }
        }
    }

    /**
     * Does no processing itself; PushProcessTask is posted to the main thread and does the work
     * there.
     */
    fun processPushPayload(context: Context, payload: Bundle) {
        sdkInstance.logger.log { "processPushPayload(): " }
        runOnMain(
            PushProcessTask(
                this, context,
                payload, 2
            )
        )
    }

    /**
     * Failures from the registry or from click handling are logged and not rethrown to the
     * activity.
     */
    fun onPushClicked(payload: Bundle, activity: FragmentActivity) {
        try {
            sdkInstance.logger.log {
                "onPushClicked(): "
            }
            val listener = ComponentRegistry.get(sdkInstance).pushListener
            listener.sdkInstance.logger.log { "onPushClicked(): notifying listener" }

            sdkInstance.logger.log { "onPushClicked(): handling click" }
            PushCampaignManager(sdkInstance, 9).handleClick(payload, activity)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "onPushClicked(): "
            }
        }
    }

    /**
     * Silent payloads skip all three steps. For others, a background runnable is queued, the
     * payload is saved, and listener callback type 1 is posted to the main thread.
     */
    fun postNotificationProcessing(context: Context, payload: CampaignPayload) {
        sdkInstance.logger.log { "handleCampaignDismissed(): " }
        if (payload.isSilent().not()) {
            sdkInstance.logger.log { "handleCampaignDismissed(): " }
            sdkInstance.taskHandler.submit(
                PushPayloadRunnable(
                    context, this, payload
                )
            )
            PushHelper.savePayload(sdkInstance, context, payload.payload)
            sdkInstance.logger.log { "handleCampaignDismissed(): " }
            runOnMain(
                PushListenerCallback(
                    this, context, payload, 1
                )
            )
        }
        sdkInstance.logger.log { "handleCampaignDismissed(): " }
    }

    /**
     * Non-silent campaigns get a CAMPAIGNLIST row with an expiry time. The last-shown id is
     * written only when isReNotifyPush is false, which is the value clearPreviousCampaign reads on
     * the next post.
     */
    fun saveCampaignState(
        context: Context,
        payload: CampaignPayload,
        isReNotifyPush: Boolean
    ) {
        sdkInstance.logger.log { "saveCampaignState(): " }
        val persistenceHandler = ComponentRegistry.getRepository(sdkInstance, context)
        val isSilentPush = payload.isSilent()
        val campaignId = payload.campaignId
        if (!isSilentPush) {
            val localRepository = persistenceHandler.localRepository
            val repositorySdkInstance = localRepository.sdkInstance
            try {
                val dbAdapter = localRepository.registry.dbAdapter
                // The expiry is absolute. A campaignTtl of 86400000 ms stores a time one day after
                // this call.
                val ttl = System.currentTimeMillis() + repositorySdkInstance.remoteConfig.pushConfig.campaignTtl
                val values = ContentValues()
                values.put("campaign_id", campaignId)
                values.put("ttl", ttl)
                dbAdapter.insert("CAMPAIGNLIST", values)
            } catch (t: Throwable) {
                repositorySdkInstance.logger.log(1, t) { "saveCampaignState(): " }
            }
        }

        // The skipped first delivery in showNotification passes true, so the last-shown id keeps
        // pointing at the campaign actually on screen.
        if (!isReNotifyPush) {
            val localRepository = persistenceHandler.localRepository
            localRepository.registry.preferences.putString("PREF_LAST_SHOWN_CAMPAIGN_ID", campaignId)
        }
    }
}
