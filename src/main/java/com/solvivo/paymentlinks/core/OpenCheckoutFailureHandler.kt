/*
 * Passes an open-checkout error to the bridge's callback; when that callback is null, nothing
 * happens.
 */
package com.solvivo.paymentlinks.core

import com.solvivo.paymentlinks.BridgeAPI
import com.solvivo.paymentlinks.constants.SdkError

internal class OpenCheckoutFailureHandler(private val bridge: BridgeAPI) : (SdkError) -> Unit {
    override fun invoke(error: SdkError) {
        bridge.callback?.onCheckoutFailure(error)
    }
}
