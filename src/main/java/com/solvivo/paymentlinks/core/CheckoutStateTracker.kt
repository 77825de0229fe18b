/*
 * Declares a class with no members, state or constructor parameters.
 */
package com.solvivo.paymentlinks.core

internal class CheckoutStateTracker
