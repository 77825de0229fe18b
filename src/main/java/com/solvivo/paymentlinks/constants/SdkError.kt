package com.solvivo.paymentlinks.constants

/**
 * Errors handed to the host app's ICheckoutPurchase callback.
 */
sealed class SdkError(val code: Int, val message: String) {
    object UnknownError : SdkError(0, "Unknown error")
    object BootInitializationError : SdkError(1, "SDK boot initialization failed")
    object BrowserDisabledOrNotAvailable : SdkError(2, "Browser is disabled or not available")
}
