package com.solvivo.paymentlinks.plugins

import android.app.Activity
import android.net.Uri
import android.os.Bundle

/**
 * Implemented by the host app and handed to BridgeAPI.registerPlugin. type is
 * "plugin_checkout_external", "plugin_checkout_webview" or "plugin_checkout_chrome_tab".
 */
interface ICheckoutPlugin {
    val type: String
    fun launch(activity: Activity, bundle: Bundle)
    fun onDeepLinkReceived(uri: Uri)
}
