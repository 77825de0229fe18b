/*
 * Exposes the SDK's public entry points to a host app. Most calls first run
 * ConfigManager.ensureInitialized, then act on the CheckoutSdk.instance singleton or on the shared
 * ConfigManager.sessionInfo. When no SDK instance exists, queries return null and setters return
 * the stored session value without changing it. init and openCheckout run their work through the
 * companion's wrap, which turns a thrown error into a call to a failure handler. The other calls
 * catch exceptions themselves and fall back to null or the stored setting.
 */
package com.solvivo.paymentlinks

import android.content.Context
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.core.CheckoutSdk
import com.solvivo.paymentlinks.core.InitFailureHandler
import com.solvivo.paymentlinks.core.InitTask
import com.solvivo.paymentlinks.core.OpenCheckoutFailureHandler
import com.solvivo.paymentlinks.core.OpenCheckoutTask
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.plugins.ICheckoutPlugin

class BridgeAPI() {
    /**
     * Stays null until init has been called.
     */
    var callback: ICheckoutPurchase? = null

    /**
     * Returns null both when no SDK instance exists and when a step throws, so the result does not
     * tell those two cases apart.
     */
    fun checkCapabilities(): Boolean? {
        return try {
            ConfigManager.ensureInitialized()
            CheckoutSdk.instance?.checkCapabilities()
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.checkCapabilities()",
                message = "Failed to checkCapabilities. ${e.message}\n${e.stackTraceToString()}"
            )
            null
        }
    }

    /**
     * Unlike the other calls, this does not run ensureInitialized; the version is read only while
     * an SDK instance exists.
     */
    fun getSdkVersion(): String? {
        if (CheckoutSdk.instance != null) {
            return ConfigManager.sessionInfo.engineSdkVersion
        }
        return null
    }

    /**
     * The same callback is stored on this bridge and handed to both InitTask and
     * InitFailureHandler.
     */
    fun init(context: Context, configModel: ConfigModel, callback: ICheckoutPurchase) {
        this.callback = callback
        ConfigManager.ensureInitialized()

        // If InitTask throws, InitFailureHandler gets BootInitializationError; if that handler
        // also throws, it is called again with UnknownError.
        BridgeAPI.wrap(
            performAction = InitTask(context, configModel, callback),
            onError = InitFailureHandler(callback),
            sdkError = SdkError.BootInitializationError // Default error type
        )
    }

    /**
     * Opens checkout for the given purchase ID and target URL with required customer identifier.
     */
    fun openCheckout(purchaseId: String, parsedUrl: String, customerId: String) {
        ConfigManager.ensureInitialized()

        // Failures reach OpenCheckoutFailureHandler with UnknownError; the handler is given this
        // bridge rather than a callback.
        BridgeAPI.wrap(
            performAction = OpenCheckoutTask(customerId, purchaseId, parsedUrl),
            onError = OpenCheckoutFailureHandler(this),
            sdkError = SdkError.UnknownError // Default error type
        )
    }

    /**
     * Returns the SDK instance's registerPlugin result, or null when no instance exists or
     * registration throws.
     */
    fun registerPlugin(plugin: ICheckoutPlugin): List<String>? {
        return try {
            ConfigManager.ensureInitialized()
            CheckoutSdk.instance?.registerPlugin(plugin)
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.registerPlugin()",
                message = "Failed to registerPlugin(${plugin.type}).\n${e.message}\n${e.stackTraceToString()}"
            )
            null
        }
    }

    fun setBrowserMode(browserMode: String): String? {
        return try {
            ConfigManager.ensureInitialized()
            if (CheckoutSdk.instance != null) {
                CheckoutSdk.setBrowserMode(browserMode)
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.setBrowserMode()",
                message = "Failed to set browserMode. [${e.message}]\n${e.stackTraceToString()}"
            )
            null
        }
    }

    /**
     * ensureInitialized runs before the try, so an exception from it reaches the caller; any later
     * failure, or a missing SDK instance, returns the stored session flag unchanged.
     */
    fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        ConfigManager.ensureInitialized()
        return try {
            val sdkInstance = CheckoutSdk.instance
            if (sdkInstance != null) {
                sdkInstance.setCheckoutServiceMode(isEnabled)
            } else {
                ConfigManager.sessionInfo.isCheckoutServiceEnabled
            }
        } catch (e: Exception) {
            Logger.log(
                tag = "BridgeAPI.setCheckoutServiceMode()",
                message = "Failed to setCheckoutServiceMode($isEnabled). [${e.message}]\n${e.stackTraceToString()}"
            )
            ConfigManager.sessionInfo.isCheckoutServiceEnabled
        }
    }

    /**
     * The flag is written only while an SDK instance exists, so a return that differs from the
     * argument means nothing was applied. Example: with no instance and the flag stored as false,
     * setDebugMode(true) returns false.
     */
    fun setDebugMode(isDebugEnabled: Boolean): Boolean {
        ConfigManager.ensureInitialized()
        return if (CheckoutSdk.instance != null) {
            Logger.log(
                tag = "CheckoutController.setDebugMode",
                message = "Debug mode set: $isDebugEnabled"
            )
            val sessionInfo = ConfigManager.sessionInfo
            sessionInfo.isDebugEnabled = isDebugEnabled
            sessionInfo.isDebugEnabled
        } else {
            ConfigManager.sessionInfo.isDebugEnabled
        }
    }

    /**
     * Same pattern as setDebugMode; the stored flag is what CheckoutActivity reads when deciding
     * whether to lock portrait.
     */
    fun setPortraitOrientationLock(isPortraitLockEnabled: Boolean): Boolean {
        ConfigManager.ensureInitialized()
        return if (CheckoutSdk.instance != null) {
            Logger.log(
                tag = "CheckoutController.setPortraitOrientationLock",
                message = "Portrait lock set: $isPortraitLockEnabled"
            )
            val sessionInfo = ConfigManager.sessionInfo
            sessionInfo.isPortraitLockEnabled = isPortraitLockEnabled
            sessionInfo.isPortraitLockEnabled
        } else {
            ConfigManager.sessionInfo.isPortraitLockEnabled
        }
    }

    companion object {
        const val TAG = "BridgeAPI"

        /**
         * Escalates failures in three levels. First it calls onError(sdkError). If that throws, it
         * calls onError(UnknownError) and sends both throwables to the crash handler. If that also
         * fails, all three messages are passed to Logger.log, but only when debug mode is on.
         */
        private fun wrap(performAction: () -> Unit, onError: (SdkError) -> Unit, sdkError: SdkError) {
            // Execute operation in try/catch for safety
            try {
                performAction()
            } catch (error: Throwable) {
                try {
                    onError(sdkError)
                    Logger.log(tag = "BridgeAPI.wrap()", message = error.message, error = error)
                } catch (handlerError: Throwable) {
                    try {
                        onError(SdkError.UnknownError)

                        // Track with Crash Reporter
                        ConfigManager.crashHandler.report(listOf(error, handlerError))
                    } catch (reportError: Throwable) {
                        // Debug log if enabled
                        if (ConfigManager.sessionInfo.isDebugEnabled) {
                            listOf(error, handlerError, reportError).forEach { throwable ->
                                Logger.log(
                                    tag = "BridgeAPI.wrap()",
                                    message = throwable.message.toString()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
