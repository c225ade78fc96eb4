// Stand-in for the push SDK's receiving service (no registry serves it): hands each message's data to the app's push handler.
package com.moengage.firebase

import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.EnhancedIntentService
import core.internal.SdkHolder
import push.PushInstanceProvider

class MoEFireBaseMessagingService : EnhancedIntentService() {
    override fun handleIntent(intent: Intent) {
        val sdkInstance = SdkHolder.defaultInstance ?: return
        PushInstanceProvider.getController(sdkInstance).processPushPayload(applicationContext, intent.extras ?: Bundle())
    }
}
