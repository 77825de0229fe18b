/*
 * Sends one blocking request per call through HttpURLConnection and returns the whole answer body
 * as text; get and post differ only in the method and the body. Connecting and reading each wait
 * up to 15 seconds, a given body goes out as JSON, and the connection is disconnected whatever the
 * outcome.
 */
package com.solvivo.paymentlinks.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking JSON calls; an answer outside 2xx throws an IOException.
 */
internal object HttpClient {
    private const val TIMEOUT_MS = 15_000

    fun get(url: String): String = request(url, "GET", null)

    fun post(url: String, json: String): String = request(url, "POST", json)

    private fun request(url: String, method: String, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            // Reading responseCode sends the request; a 404, for example, throws before any body
            // is read.
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IOException("$method $url answered $status")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
