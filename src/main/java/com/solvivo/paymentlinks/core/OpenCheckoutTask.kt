/*
 * Records the checkout session on the SDK and starts CheckoutActivity in a new task with the URL
 * and the stored browser mode. Throws when no SDK instance exists.
 */
package com.solvivo.paymentlinks.core

import android.content.Intent
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.config.ConfigManager

internal class OpenCheckoutTask(
    private val customerId: String,
    private val purchaseId: String,
    private val parsedUrl: String
) : () -> Unit {
    override fun invoke() {
        val sdk = checkNotNull(CheckoutSdk.instance) { "SDK is not initialized" }
        sdk.session = CheckoutSession(purchaseId, customerId)

        val intent = Intent(sdk.context, CheckoutActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("checkout_url", parsedUrl)
            .putExtra("checkout_browser_mode", ConfigManager.sessionInfo.browserMode)
        sdk.context.startActivity(intent)
    }
}
