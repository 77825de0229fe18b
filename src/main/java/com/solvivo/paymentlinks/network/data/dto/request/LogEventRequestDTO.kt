/*
 * Builds the JSON body that SendLogAction posts: the event's severity and extMessage, the error
 * code and the trace id, with a null event or code written as JSON null.
 */
package com.solvivo.paymentlinks.network.data.dto.request

import com.solvivo.paymentlinks.constants.LogEvent
import org.json.JSONObject

internal class LogEventRequestDTO(
    private val logEvent: LogEvent?,
    private val errorCode: Int?,
    private val traceId: String
) {
    fun toJson(): String = JSONObject()
        .put("severity", logEvent?.severity ?: JSONObject.NULL)
        .put("message", logEvent?.extMessage ?: JSONObject.NULL)
        .put("errorCode", errorCode ?: JSONObject.NULL)
        .put("traceId", traceId)
        .toString()
}
