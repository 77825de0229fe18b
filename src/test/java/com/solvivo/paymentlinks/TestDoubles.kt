/*
 * Shared test helpers: a reset of the SDK's shared state, and recording versions of the host
 * callback and the plugin interface. Their lists let tests check which calls arrived, how often,
 * in what order and with which arguments.
 */
package com.solvivo.paymentlinks

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.config.SessionInfo
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.core.CheckoutSdk
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin

/** The SDK keeps its state in objects that outlive a test; each test starts from none. */
fun resetSdk() {
    CheckoutSdk.instance = null
    ConfigManager.bootLog = null
    // A new SessionInfo brings a new traceId and default settings: a null browser mode and every
    // flag false.
    ConfigManager.sessionInfo = SessionInfo()
}

/**
 * Each failure is appended, so tests see both order and repeats.
 */
class RecordingCallback : ICheckoutPurchase {
    var initSucceeded = false
    val initFailures = mutableListOf<SdkError>()
    val checkoutFailures = mutableListOf<SdkError>()

    override fun onInitSuccess() {
        initSucceeded = true
    }

    override fun onInitFailure(error: SdkError) {
        initFailures += error
    }

    override fun onCheckoutFailure(error: SdkError) {
        checkoutFailures += error
    }
}

/**
 * Keeps every launch bundle and every deep link, so tests can check counts and order.
 */
class RecordingPlugin(override val type: String) : ICheckoutPlugin {
    val launches = mutableListOf<Bundle>()
    val deepLinks = mutableListOf<Uri>()

    override fun launch(activity: Activity, bundle: Bundle) {
        launches += bundle
    }

    override fun onDeepLinkReceived(uri: Uri) {
        deepLinks += uri
    }
}
