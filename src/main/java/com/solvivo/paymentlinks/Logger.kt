/*
 * Routes SDK log events two ways. An event with a non-blank dev message is written to Logcat when
 * debug mode is on. An event with an external message that passes the server-configured severity
 * cap is sent over the network. Sends run as LogLaunchAction coroutines on a shared IO scope.
 * A plain tag and message are written to Logcat under that tag when debug mode is on.
 */
package com.solvivo.paymentlinks

import android.util.Log
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.core.LogLaunchAction
import com.solvivo.paymentlinks.core.SendLogAction
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO
import com.solvivo.paymentlinks.result.LoadingState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Logs local logEvent if isDebugEnabled enabled
 * Publishes logEvent to server if [LogEvent.extMessage] available and its severity is within the configured log level
 **/
object Logger {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later sends can still
     * launch.
     */
    private val logScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun shouldLog(event: LogEvent?): Boolean {
        return when {
            event == null -> false
            event.extMessage.isNullOrBlank() -> false
            else -> {
                val eventSeverity = event.severity

                // The boot log's severity name sets the cap: fatal 1, error 2, warning 3, info 4,
                // and none, unknown or missing 0. Example: a cap of "error" (2) sends events of
                // severity 1 and 2 but not a warning of 3.
                val maxSeverity = ConfigManager.bootLog?.severity?.let { severity ->
                    when (severity) {
                        "fatal" -> 1
                        "error" -> 2
                        "warning" -> 3
                        "info" -> 4
                        "none" -> 0
                        else -> 0
                    }
                } ?: 0

                eventSeverity <= maxSeverity
            }
        }
    }

    internal fun onLogFail(error: InternalSdkError) {
        log(tag = "AC_Logger.onLogFail", message = "Failed to send log: $error")
    }

    internal fun onLogLoad(state: LoadingState) {
        log(tag = "AC_Logger.onLogLoad", message = "Sending log to [logUrl: ${ConfigManager.bootLog?.logUrl}]")
    }

    internal fun onLogSuccess(result: Unit) {
        log(tag = "AC_Logger.onLogSuccess", message = "Log sent successfully.")
    }

    /**
     * Runs SendLogAction as the suspend block on the IO dispatcher.
     */
    internal suspend fun sendLog(request: LogEventRequestDTO) {
        withContext(Dispatchers.IO, SendLogAction(request))
    }

    fun log(
        logEvent: LogEvent? = null,
        tag: String? = null,
        message: String? = null,
        sdkError: SdkError? = null,
        error: Throwable? = null
    ) {
        // Any exception raised while logging is caught, so a logging failure never reaches the
        // caller.
        try {
            // Log local
            logEvent?.let { event ->
                event.devMessage?.let { devMessage ->
                    if (devMessage.isNotBlank()) {
                        parseLocal(devMessage, event, error)
                    }
                }
            }

            // Log a plain tag and message locally
            if (message != null && ConfigManager.sessionInfo.isDebugEnabled) {
                Log.d(tag, message, error)
            }

            // Send to server
            if (shouldLog(logEvent)) {
                val sdkLog = LogEventRequestDTO(
                    logEvent,
                    sdkError?.code,
                    ConfigManager.sessionInfo.traceId
                )

                // Fire-and-forget: log returns before the send completes.
                logScope.launch(block = LogLaunchAction(logEvent = sdkLog))
            }
        } catch (e: Exception) {
            // Logging failures are ignored
        }
    }

    private fun parseLocal(message: String, logEvent: LogEvent, error: Throwable? = null) {

        // Log in development mode
        if (ConfigManager.sessionInfo.isDebugEnabled) {

            // Severities 1 and 2 print as errors, 3 as a warning, 4 and 0 as info, and any other
            // value as debug.
            when (logEvent.severity) {
                1, 2 -> {
                    Log.e("AC_Logger", message, error)
                }

                3 -> {
                    Log.w("AC_Logger", message, error)
                }

                4, 0 -> {
                    Log.i("AC_Logger", message, error)
                }

                else -> {
                    Log.d("AC_Logger", message, error)
                }
            }

        }
    }

}
