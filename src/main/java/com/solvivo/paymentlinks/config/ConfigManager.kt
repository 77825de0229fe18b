/*
 * Holds the SDK's shared state: the session settings, the crash handler and the log settings that
 * the boot answer gives.
 */
package com.solvivo.paymentlinks.config

import android.util.Log
import java.util.UUID

internal object ConfigManager {
    lateinit var sessionInfo: SessionInfo
    lateinit var crashHandler: CrashHandler

    /**
     * Set by InitTask from the boot answer; null until a boot succeeded.
     */
    @Volatile
    var bootLog: BootLog? = null

    fun ensureInitialized() {
        if (!::sessionInfo.isInitialized) {
            sessionInfo = SessionInfo()
        }
        if (!::crashHandler.isInitialized) {
            crashHandler = CrashHandler()
        }
    }
}

internal class SessionInfo {
    val traceId: String = UUID.randomUUID().toString()
    var engineSdkVersion: String? = null
    var browserMode: String? = null
    var isDebugEnabled: Boolean = false
    var isPortraitLockEnabled: Boolean = false
    var isCheckoutServiceEnabled: Boolean = false
}

/**
 * severity is the cap's name ("fatal", "error", "warning", "info" or "none"); logUrl is where log
 * events are posted.
 */
internal data class BootLog(val severity: String?, val logUrl: String)

internal class CrashHandler {
    fun report(errors: List<Throwable>) {
        errors.forEach { error -> Log.e("AC_CrashHandler", error.message, error) }
    }
}
