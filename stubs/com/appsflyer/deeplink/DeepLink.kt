// Stand-in for the attribution SDK's deep link types: a result holds no deep link when none was found.
package com.appsflyer.deeplink

class DeepLink(val deepLinkValue: String?)

class DeepLinkResult(val deepLink: DeepLink?)

fun interface DeepLinkListener {
    fun onDeepLinking(result: DeepLinkResult)
}
