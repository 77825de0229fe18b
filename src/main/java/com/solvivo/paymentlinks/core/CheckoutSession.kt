/*
 * Purchase and customer ids that OpenCheckoutTask stores as CheckoutSdk.session.
 */
package com.solvivo.paymentlinks.core

internal data class CheckoutSession(val purchaseId: String, val customerId: String)
