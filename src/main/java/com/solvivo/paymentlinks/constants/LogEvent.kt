package com.solvivo.paymentlinks.constants

/**
 * severity: 1 fatal, 2 error, 3 warning, 4 info. devMessage goes to Logcat in debug mode,
 * extMessage to the server's log URL.
 */
sealed class LogEvent(val severity: Int, val devMessage: String?, val extMessage: String?) {
    class LogCheckoutOpenFailed(message: String) :
        LogEvent(2, "Checkout open failed: $message", "Checkout open failed: $message")

    object LogCheckoutForegroundServicePermission : LogEvent(
        3,
        "Checkout service not started: FOREGROUND_SERVICE permission is not granted",
        "Foreground service permission missing"
    )

    object LogCheckoutForegroundServiceManifest : LogEvent(
        3,
        "Checkout service not started: CheckoutService is not declared in the manifest",
        "Foreground service not declared"
    )
}
