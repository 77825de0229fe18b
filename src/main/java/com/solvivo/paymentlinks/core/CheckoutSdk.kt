/*
 * The SDK instance that init creates: it keeps the app context, the host's callback, the
 * registered plugins by type and the current checkout session.
 */
package com.solvivo.paymentlinks.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin

internal class CheckoutSdk(val context: Context, private val callback: ICheckoutPurchase) {
    private val plugins = LinkedHashMap<String, ICheckoutPlugin>()
    var session: CheckoutSession? = null

    /**
     * The checkout opens in a browser, so it needs an app that opens https links.
     */
    fun checkCapabilities(): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://"))
        return intent.resolveActivity(context.packageManager) != null
    }

    fun registerPlugin(plugin: ICheckoutPlugin): List<String> {
        plugins[plugin.type] = plugin
        return plugins.keys.toList()
    }

    fun getPlugin(type: String): ICheckoutPlugin? = plugins[type]

    fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        ConfigManager.sessionInfo.isCheckoutServiceEnabled = isEnabled
        return isEnabled
    }

    fun currentPurchaseId(): String? = session?.purchaseId

    fun reportError(logEvent: LogEvent, analyticsEvent: SdkAnalyticsEvent, sdkError: SdkError) {
        Logger.log(logEvent = logEvent, sdkError = sdkError)
        Logger.log(tag = "CheckoutSdk.analytics", message = analyticsEvent.toString())
        callback.onCheckoutFailure(sdkError)
    }

    companion object {
        @Volatile
        var instance: CheckoutSdk? = null

        fun setBrowserMode(browserMode: String): String {
            ConfigManager.sessionInfo.browserMode = browserMode
            return browserMode
        }
    }
}
