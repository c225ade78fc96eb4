// Stand-in for the ads service's advertising id client (Google Maven only; no ads service is rebuilt): answers an id made once from a random UUID and kept in the app's preferences.
package ads

import android.content.Context
import java.util.UUID

class AdvertisingIdInfo(val id: String)

object AdvertisingIdClient {
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): AdvertisingIdInfo {
        val prefs = context.getSharedPreferences("ads_stand_in", Context.MODE_PRIVATE)
        val id = prefs.getString("advertising_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("advertising_id", it).apply() }
        return AdvertisingIdInfo(id)
    }
}
