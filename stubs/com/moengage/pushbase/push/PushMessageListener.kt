// Stand-in for the push SDK's listener that apps extend, for the instance it reports for.
package com.moengage.pushbase.push

import model.SdkInstance

open class PushMessageListener(@JvmField val sdkInstance: SdkInstance)
