package app.processing

import android.content.Context
import app.parser.PushCampaignStore
import app.push.model.CampaignPayload
import model.SdkInstance
import storage.ComponentRegistry

object PayloadProcessor {
    /** After a campaign is handled it is added to the inbox. */
    fun process(context: Context, sdkInstance: SdkInstance, payload: CampaignPayload) {
        PushCampaignStore(ComponentRegistry.getRepository(sdkInstance, context).localRepository, sdkInstance)
            .insertInboxMessage(payload)
    }
}
