/*
 * Hosts one checkout launch. On creation it reads a checkout URL from the intent, picks a plugin
 * type from the browser mode, may start and bind a foreground service, and then hands the launch
 * to the registered plugin. A later intent that carries data, arriving through onCreate or
 * onNewIntent, is forwarded to the same plugin as a deep link. pluginType ties the launch to the
 * return, so it is saved in onSaveInstanceState and restored in onCreate. The activity finishes
 * whenever CheckoutSdk.instance is null.
 */
package com.solvivo.paymentlinks

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkAnalyticsEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.core.CheckoutSdk
import com.solvivo.paymentlinks.core.CheckoutServiceConnection
import com.solvivo.paymentlinks.core.CheckoutSession
import com.solvivo.paymentlinks.core.CheckoutStateTracker
import com.solvivo.paymentlinks.support.ForegroundServiceError
import com.solvivo.paymentlinks.support.ForegroundServiceReady
import com.solvivo.paymentlinks.support.ServiceStartResolver

internal class CheckoutActivity : ComponentActivity() {
    /**
     * Both service fields are set only when the foreground service was started; onDestroy uses
     * them to unbind and stop it.
     */
    private var serviceConnection: CheckoutServiceConnection? = null
    private var serviceIntent: Intent? = null
    private var session: CheckoutSession? = null
    private lateinit var pluginType: String
    private val stateTracker = CheckoutStateTracker()

    companion object {
        private const val LOG_TAG = "CheckoutActivity"

        private const val SAVED_PLUGIN = "checkout_plugin"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Ensure SDK is initialized
        if (CheckoutSdk.instance == null) {
            // With no SDK instance there is no plugin to use, so the activity closes at once and
            // the return skips all intent handling.
            finish()
            return
        } else {
            if (ConfigManager.sessionInfo.isPortraitLockEnabled) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            // The window is transparent and the system bars are hidden, so this activity shows
            // nothing of its own; the bars reappear only briefly on swipe.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            window.setStatusBarColor(Color.TRANSPARENT)
            WindowCompat.setDecorFitsSystemWindows(window, true)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.statusBars())
            controller.hide(WindowInsetsCompat.Type.navigationBars())
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            // Restores the plugin type after recreation, so a later deep link reaches the plugin
            // that started the checkout.
            savedInstanceState?.let {
                it.getString(SAVED_PLUGIN)?.let { t ->
                    this.pluginType = t
                }
            }

            Logger.log(tag = LOG_TAG + ".onCreate", message = "Browser activity created")
        }


        // Handle intent
        intent.let { intent ->
            val data = intent.data
            val url: String? = intent.getStringExtra("checkout_url")
            val browserMode: String? = intent.getStringExtra("checkout_browser_mode")
            Logger.log(
                tag = "$LOG_TAG.handleIntent",
                message = "Intent handler triggered, browserMode: $browserMode, data: $data, url: $url"
            )

            // A launch intent has extras but no data; an intent with data, or any intent once the
            // SDK is gone, takes the else branch.
            if (data == null && CheckoutSdk.instance != null) {
                // The extras are cleared after being read, so if this same Intent object is
                // handled again, url is null and the activity finishes instead of launching a
                // second checkout.
                intent.removeExtra("checkout_url")
                intent.removeExtra("checkout_browser_mode")


                if (url != null) {
                    val bundle = Bundle().apply {
                        putString("plugin_param_url", url)
                        putString(
                            "plugin_param_purchase_id",
                            CheckoutSdk.instance?.currentPurchaseId()
                        )
                        putString("plugin_param_browser_mode", browserMode)
                    }

                    // "external" and "webview" select their own plugins; any other value,
                    // including null, selects the custom tab plugin.
                    pluginType = when (browserMode) {
                        "external" -> "plugin_checkout_external"
                        "webview" -> "plugin_checkout_webview"
                        else -> "plugin_checkout_chrome_tab"
                    }

                    if (pluginType != "plugin_checkout_webview" && ConfigManager.sessionInfo.isCheckoutServiceEnabled) {
                        startCheckoutService()
                    }

                    Logger.log(
                        tag = "$LOG_TAG.launchPlugin",
                        message = "Launching plugin - $pluginType"
                    )

                    val sdkInstance = CheckoutSdk.instance
                    if (sdkInstance != null) {
                        val plugin = sdkInstance.getPlugin(pluginType)
                        if (plugin != null) {
                            // After a successful launch the activity stays open, waiting for the
                            // deep link that returns the user.
                            plugin.launch(this, bundle)
                            return
                        }
                    }

                    // Reached when there is no SDK instance or no plugin registered for this type;
                    // the failure is reported as BrowserDisabledOrNotAvailable, together with the
                    // checkout-opened event for the current purchase, and the activity finishes.
                    CheckoutSdk.instance?.reportError(
                        LogEvent.LogCheckoutOpenFailed(SdkError.BrowserDisabledOrNotAvailable.message),
                        SdkAnalyticsEvent.EventCheckoutOpened(CheckoutSdk.instance?.currentPurchaseId()),
                        SdkError.BrowserDisabledOrNotAvailable
                    )
                    finish()
                } else {
                    Logger.log(tag = "$LOG_TAG.handleIntent", message = "No action taken, finishing.")
                    finish()
                }

            } else {
                // A data URI is a return from checkout; it is forwarded only if a plugin type is
                // known, and the activity finishes in every case.
                if (data != null && ::pluginType.isInitialized) {
                    val sdkInstance = CheckoutSdk.instance

                    if (sdkInstance != null) {
                        val plugin = sdkInstance.getPlugin(pluginType)
                        plugin?.onDeepLinkReceived(data)
                    }
                }
                finish()
            }
        }
    }

    /**
     * Starts and binds the checkout foreground service when it can be started.
     */
    private fun startCheckoutService() {
        // Error code 0 logs the permission event and 1 logs the manifest event; any other code
        // logs nothing, and no service is started on any error.
        val serviceStatus = ServiceStartResolver.resolve(this)
        when (serviceStatus) {
            is ForegroundServiceError -> {
                when (serviceStatus.errorCode) {
                    0 ->
                        Logger.log(logEvent = LogEvent.LogCheckoutForegroundServicePermission)
                    1 ->
                        Logger.log(logEvent = LogEvent.LogCheckoutForegroundServiceManifest)
                }
            }
            is ForegroundServiceReady -> {
                Logger.log(tag = "$LOG_TAG.startCheckoutService", message = "Starting foreground service")
                serviceConnection = CheckoutServiceConnection(this)

                val startIntent = Intent(this, CheckoutService::class.java)
                this.serviceIntent = startIntent

                // The service is started as a foreground service, then bound with the same intent;
                // BIND_DEBUG_UNBIND adds debugging help for mismatched unbind calls.
                ContextCompat.startForegroundService(this, startIntent)

                bindService(startIntent, serviceConnection!!, Context.BIND_DEBUG_UNBIND)
            }
        }
    }

    override fun onDestroy() {
        // Unbinding happens before stopService, and each field is cleared after use.
        serviceConnection?.let {
            unbindService(it)
            serviceConnection = null
        }

        serviceIntent?.let {
            stopService(it)
            serviceIntent = null
        }

        super.onDestroy()
    }

    /**
     * Deep links delivered to this existing activity are forwarded to the plugin, and, as in
     * onCreate, the activity then finishes.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let {
            val data = it.data
            if (data != null) {
                val sdkInstance = CheckoutSdk.instance
                if (sdkInstance != null) {
                    val plugin = sdkInstance.getPlugin(pluginType)
                    plugin?.onDeepLinkReceived(data)
                }
                finish()
            }
        }
    }

    /**
     * Closes the activity if the SDK was torn down while it was paused.
     */
    override fun onResume() {
        super.onResume()

        // Check if SDK is still initialized
        if (CheckoutSdk.instance == null) {
            finish()
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(SAVED_PLUGIN, pluginType)
    }

}
