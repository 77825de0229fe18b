/*
 * Runs inside a coroutine and reports to Logger in order: onLogLoad with LOADING first, then
 * either onLogSuccess or onLogFail. Any exception, whether from a missing boot log or from the
 * HTTP call, ends in onLogFail and does not leave the coroutine.
 */
package com.solvivo.paymentlinks.core

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.network.HttpClient
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO
import com.solvivo.paymentlinks.result.LoadingState
import kotlinx.coroutines.CoroutineScope

/**
 * Posts one log event to the boot log's URL and reports the outcome to Logger.
 */
internal class SendLogAction(private val request: LogEventRequestDTO) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger.onLogLoad(LoadingState.LOADING)
        try {
            // bootLog stays null until a boot has succeeded, so any earlier call fails here.
            val logUrl = checkNotNull(ConfigManager.bootLog) { "No log URL" }.logUrl
            HttpClient.post(logUrl, request.toJson())
            Logger.onLogSuccess(Unit)
        } catch (e: Exception) {
            Logger.onLogFail(InternalSdkError(e.message))
        }
    }
}
