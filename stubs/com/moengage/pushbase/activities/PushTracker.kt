// Stand-in for the push SDK's click-tracking activities: a notification tap lands here, is tracked, then the app opens.
package com.moengage.pushbase.activities

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.push.util.getLaunchIntent
import core.internal.SdkHolder
import push.PushInstanceProvider

open class PushTracker : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras ?: Bundle()
        SdkHolder.defaultInstance?.let { PushInstanceProvider.getController(it).onPushClicked(extras, this) }
        startActivity(getLaunchIntent(extras))
        finish()
    }
}

class PushClickDialogTracker : PushTracker()
