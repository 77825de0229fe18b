package com.solvivo.paymentlinks.interfaces

import com.solvivo.paymentlinks.constants.SdkError

/**
 * Implemented by the host app and handed to BridgeAPI.init.
 */
interface ICheckoutPurchase {
    fun onInitSuccess()
    fun onInitFailure(error: SdkError)
    fun onCheckoutFailure(error: SdkError)
}
