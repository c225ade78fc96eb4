/*
 * Robolectric tests that drive push handling through the controller that PushInstanceProvider
 * returns for the default SDK instance. Messages come in through the messaging service, or go
 * straight to controller methods. Results are checked in the shadow NotificationManager and in
 * rows read from the SDK's database adapter. SdkHolder.defaultInstance must already be set, or
 * every test fails on the `!!` in sdk. The sdk, handler and manager getters look their objects up
 * again on each access, so nothing is cached between tests.
 */
package push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.parser.PushCampaignStore
import app.push.model.CampaignPayload
import app.storage.adapter.QueryParams
import com.moengage.firebase.MoEFireBaseMessagingService
import core.Env
import core.internal.SdkHolder
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.ComponentRegistry

@RunWith(RobolectricTestRunner::class)
class PushFlowTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val sdk: SdkInstance get() = SdkHolder.defaultInstance!!
    private val handler get() = PushInstanceProvider.getController(sdk)
    private val manager get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Defaults to id "c1", which gives title "Title c1" and alert "Text c1". moe_app_id is
     * "APP_DEBUG" when the instance is in its test environment and "APP" otherwise.
     */
    private fun payload(id: String = "c1") = Bundle().apply {
        putString("push_from", "moengage")
        putString("gcm_campaign_id", id)
        putString("gcm_title", "Title $id")
        putString("gcm_alert", "Text $id")
        putString("moe_app_id", if (sdk.instanceMeta.isTestEnvironment) "APP_DEBUG" else "APP")
        putString("gcm_actions", """[{"id":"a1","title":"Open","action":{"name":"navigate"}}]""")
    }

    /**
     * Counts the rows in the given table whose campaign_id matches. The cursor is closed by use
     * even if counting throws.
     */
    private fun rows(table: String, id: String) = ComponentRegistry.of(sdk, context).dbAdapter
        .query(table, QueryParams(arrayOf("_id"), "campaign_id = ?", arrayOf(id))).use { it.count }

    /**
     * Builds the service with a messaging-event intent that carries the bundle as extras, then
     * runs create and onStartCommand with flags 0 and startId 1. It returns the service itself, so
     * callers can reach its executor.
     */
    private fun deliver(data: Bundle) = Robolectric.buildService(MoEFireBaseMessagingService::class.java,
        Intent("com.google.firebase.MESSAGING_EVENT").putExtras(data)).create().startCommand(0, 1).get()

    @Test
    fun pushDeliveredToTheServiceIsShownWithTitleTextStyleActionsAndTracker() {
        deliver(payload())
        // Delivery is handled on the service's executor thread, so the test waits for a posted
        // notification rather than asserting at once.
        Env.waitFor { manager.allNotifications.isNotEmpty() }
        // The tag is "moe_" plus the campaign id, so c1 gives "moe_c1".
        val n = manager.getNotification("moe_c1", 17987)
        assertEquals("Title c1", n.extras.getCharSequence("android.title").toString())
        assertEquals("Text c1", n.extras.getCharSequence("android.text").toString())
        // The big text equals the alert, which shows that a big-text style was applied.
        assertEquals("Text c1", n.extras.getCharSequence("android.bigText").toString())
        // The single action comes from the gcm_actions JSON entry titled "Open".
        assertEquals("Open", n.actions.single().title.toString())
        // savedIntent is the intent inside the content PendingIntent, so a tap opens PushTracker
        // with the campaign id.
        val tracker = shadowOf(n.contentIntent).savedIntent
        assertEquals("com.moengage.pushbase.activities.PushTracker", tracker.component!!.className)
        assertEquals("c1", tracker.getStringExtra("gcm_campaign_id"))
    }

    @Test
    fun pushWithoutCampaignIdShowsNothing() {
        // The stub's executor is single-threaded, so waiting on an empty task means the earlier
        // queued handling has run. The main looper and the SDK are then drained too, because an
        // absence cannot be waited for.
        deliver(payload().apply { remove("gcm_campaign_id") }).executor.submit {}.get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Env.drain(sdk)
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun newCampaignClearsThePreviousNotification() {
        // Called directly, so the notification is posted without going through the service.
        handler.showNotification(context, payload("old"))
        assertEquals(1, manager.allNotifications.size)
        handler.clearPreviousCampaign(context, CampaignPayload(payload("new")))
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun savedCampaignStateMakesTheCampaignCountAsShown() {
        handler.saveCampaignState(context, CampaignPayload(payload("s1")), false)
        assertEquals(1, rows("CAMPAIGNLIST", "s1"))
        assertEquals("s1", ComponentRegistry.getRepository(sdk, context).localRepository.getLastShownCampaignId())
        // The campaign was saved as shown, so showing the same id again posts nothing.
        handler.showNotification(context, payload("s1"))
        assertTrue(manager.allNotifications.isEmpty())
    }

    @Test
    fun dismissedCampaignPayloadIsStoredForRepost() {
        handler.postNotificationProcessing(context, CampaignPayload(payload("d1")))
        assertEquals(1, rows("PUSH_REPOST_CAMPAIGNS", "d1"))
    }

    @Test
    fun clickMarksTheInboxMessageClicked() {
        val store = PushCampaignStore(ComponentRegistry.getRepository(sdk, context).localRepository, sdk)
        // A return of -1 would mean the inbox row was not stored.
        assertNotEquals(-1L, store.insertInboxMessage(CampaignPayload(payload("k1"))))
        // onPushClicked needs an activity. Here it is a FragmentActivity brought through setup.
        val activity = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        handler.onPushClicked(payload("k1"), activity)
        // Reads msgclicked for k1. moveToFirst must come before getInt, and 1 means the click was
        // recorded.
        val clicked = ComponentRegistry.of(sdk, context).dbAdapter
            .query("MESSAGES", QueryParams(arrayOf("msgclicked"), "campaign_id = ?", arrayOf("k1")))
            .use { it.moveToFirst(); it.getInt(0) }
        assertEquals(1, clicked)
    }

    @Test
    fun clearMessageTablesEmptiesStoredMessages() {
        val store = PushCampaignStore(ComponentRegistry.getRepository(sdk, context).localRepository, sdk)
        store.insertInboxMessage(CampaignPayload(payload("m1")))
        handler.saveCampaignState(context, CampaignPayload(payload("m1")), false)
        store.clearMessageTables()
        // The sum is 0 only when both tables have no m1 row.
        assertEquals(0, rows("MESSAGES", "m1") + rows("CAMPAIGNLIST", "m1"))
    }

    @Test
    fun imageMemoryCacheKeepsAndRemovesImagesByUrl() {
        val url = "http://127.0.0.1:1/icon.png"
        val bitmap = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888)
        // The bitmap goes straight into the static map, so getImage with MEMORY must return that
        // same object.
        app.push.handler.ImageMemoryCache.imageCache[url] = bitmap
        assertEquals(bitmap, app.model.MigrationContext(sdk).getImage(url, app.push.handler.ImageMemoryCache.MEMORY))
        // A new ImageMemoryCache instance still removes the URL, because imageCache is shared
        // across instances.
        app.push.handler.ImageMemoryCache(sdk).removeImageFromCache(url)
        assertTrue(url !in app.push.handler.ImageMemoryCache.imageCache)
    }

    @Test
    fun startRegistersTheFirebaseToken() {
        sdk.taskHandler.submit(Runnable {}).get()
        // The stub makes the token once and then keeps it, so this matches the value stored under
        // registration_id.
        val token = com.google.firebase.messaging.FirebaseMessaging.getInstance().blockingGetToken()
        assertEquals(token, ComponentRegistry.of(sdk, context).preferences.getString("registration_id", null))
    }
}
