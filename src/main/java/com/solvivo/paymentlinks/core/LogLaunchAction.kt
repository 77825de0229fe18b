/*
 * A suspend function object, run with a coroutine scope, that hands its log event request to
 * Logger.sendLog.
 */
package com.solvivo.paymentlinks.core

import com.solvivo.paymentlinks.Logger
import com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO
import kotlinx.coroutines.CoroutineScope

internal class LogLaunchAction(private val logEvent: LogEventRequestDTO) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger.sendLog(logEvent)
    }
}
