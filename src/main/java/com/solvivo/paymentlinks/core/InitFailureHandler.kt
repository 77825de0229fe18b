/*
 * A function object that passes an init error on to the host's onInitFailure callback.
 */
package com.solvivo.paymentlinks.core

import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase

internal class InitFailureHandler(private val callback: ICheckoutPurchase) : (SdkError) -> Unit {
    override fun invoke(error: SdkError) {
        callback.onInitFailure(error)
    }
}
