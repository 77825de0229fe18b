/*
 * States passed to Logger.onLogLoad; LOADING is its only value.
 */
package com.solvivo.paymentlinks.result

internal enum class LoadingState {
    LOADING
}
