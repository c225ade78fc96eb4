// Stand-in for the attribution SDK's deep link types.
package com.appsflyer.deeplink

class DeepLink(val deepLinkValue: String?)

class DeepLinkResult(val deepLink: DeepLink)

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}
