/*
 * Analytics events; CheckoutSdk.reportError logs each one as its toString text.
 */
package com.solvivo.paymentlinks.constants

sealed class SdkAnalyticsEvent {
    data class EventCheckoutOpened(val purchaseId: String?) : SdkAnalyticsEvent()
}
