package storage

import android.content.ContentValues
import android.content.Context
import app.core.StorageFactory
import app.entity.PushDataEntity
import app.storage.db.DbAdapter
import app.push.storage.LocalRepositoryImpl
import com.moengage.pushbase.push.PushMessageListener
import core.internal.SdkComponents
import model.SdkInstance
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The storage of one SDK instance: its database, its preferences, an in-memory cache and the push
 * listener. One registry is kept per instance.
 */
class ComponentRegistry(val context: Context, val sdkInstance: SdkInstance) {

    var dbAdapter = DbAdapter(context, sdkInstance)

    /** The preference store cached for the instance, created again after resetStorage drops it. */
    val preferences get() = StorageFactory.getSharedPreference(sdkInstance, context)

    val cache = ConcurrentHashMap<String, Any>()

    var pushListener = PushMessageListener(sdkInstance)

    /** Stores an inbox message and returns its row id, or -1. */
    fun insertMessage(entity: PushDataEntity): Long {
        val values = ContentValues()
        values.put("campaign_id", entity.campaignId)
        values.put("msg_tag", entity.tag)
        values.put("gtime", entity.receivedTime)
        values.put("campaign_received_time", entity.campaignReceivedTime)
        values.put("msg", entity.payload)
        return dbAdapter.insert("MESSAGES", values)
    }

    companion object {
        private val registries = IdentityHashMap<SdkInstance, ComponentRegistry>()

        @JvmStatic
        fun of(sdkInstance: SdkInstance, context: Context): ComponentRegistry = synchronized(registries) {
            registries.getOrPut(sdkInstance) { ComponentRegistry(context.applicationContext, sdkInstance) }
        }

        @JvmStatic
        fun get(sdkInstance: SdkInstance): ComponentRegistry = of(sdkInstance, SdkComponents.appContext)

        /** The push repository: its local repository reads and writes through this registry. */
        @JvmStatic
        fun getRepository(sdkInstance: SdkInstance, context: Context) =
            PushRepository(sdkInstance, LocalRepositoryImpl(context, sdkInstance, of(sdkInstance, context)))
    }
}

class PushRepository(val sdkInstance: SdkInstance, val localRepository: LocalRepositoryImpl)

class DbAdapterLog(val table: Any?, val kind: Int) : () -> String {
    override fun invoke(): String = when (kind) {
        0 -> "Core_DbAdapter delete() : "
        else -> "Core_DbAdapter update() : "
    }
}
