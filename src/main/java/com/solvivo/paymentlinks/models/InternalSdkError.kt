/*
 * Wraps the exception message, possibly null, that SendLogAction passes to onLogFail.
 */
package com.solvivo.paymentlinks.models

internal data class InternalSdkError(val message: String?)
