/*
 * Robolectric tests of Logger's rules, run after a real boot against a local SdkServer whose boot
 * answer sets the severity cap to "error". They cover posting an event to the boot log URL,
 * following the severity cap and writing to Logcat only in debug mode. Each test first resets the
 * SDK's shared state and clears the captured log.
 */
package com.solvivo.paymentlinks

import com.solvivo.paymentlinks.config.BootLog
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.LogEvent
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.models.ConfigModel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    private lateinit var server: SdkServer
    private val bridge = BridgeAPI()

    @Before
    fun setUp() {
        resetSdk()
        ShadowLog.clear()
        server = SdkServer("127.0.0.1", 0, "error")
        bridge.init(RuntimeEnvironment.getApplication(), ConfigModel(server.url(SdkServer.BOOT_PATH), "1"), RecordingCallback())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun anEventWithinTheCapIsPostedToTheLogUrl() {
        Logger.log(logEvent = LogEvent.LogCheckoutOpenFailed("no browser"), sdkError = SdkError.BrowserDisabledOrNotAvailable)

        // The test does not wait on the post itself, so it checks the server every 20 ms for up to
        // 10 seconds; single() then fails if no body arrived, or more than one.
        val deadline = System.currentTimeMillis() + 10_000
        while (server.received.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        val body = JSONObject(server.received.single())
        // The body is LogEventRequestDTO's JSON: severity 2 and the extMessage of
        // LogCheckoutOpenFailed, the SdkError's code and the session's trace id.
        assertEquals(2, body.getInt("severity"))
        assertEquals("Checkout open failed: no browser", body.getString("message"))
        assertEquals(SdkError.BrowserDisabledOrNotAvailable.code, body.getInt("errorCode"))
        assertEquals(ConfigManager.sessionInfo.traceId, body.getString("traceId"))
    }

    @Test
    fun shouldLogFollowsTheBootSeverityCap() {
        val warning = LogEvent.LogCheckoutForegroundServiceManifest
        // Under the boot cap "error" (2), a warning has severity 3, which lies past the cap, so it
        // is not logged.
        assertFalse(Logger.shouldLog(warning))

        ConfigManager.bootLog = BootLog("info", "unused")
        // Cap "info" (4) admits the warning's 3.
        assertTrue(Logger.shouldLog(warning))

        ConfigManager.bootLog = BootLog("none", "unused")
        // Cap "none" blocks even an error of severity 2.
        assertFalse(Logger.shouldLog(LogEvent.LogCheckoutOpenFailed("x")))

        ConfigManager.bootLog = null
        // Without any boot log, nothing is logged.
        assertFalse(Logger.shouldLog(LogEvent.LogCheckoutOpenFailed("x")))
    }

    @Test
    fun aTagAndMessageReachLogcatOnlyInDebugMode() {
        // Debug mode starts off in the fresh SessionInfo, so "quiet" must not reach Logcat, while
        // "loud", logged after setDebugMode(true), must.
        Logger.log(tag = "LoggerTest", message = "quiet")
        bridge.setDebugMode(true)
        Logger.log(tag = "LoggerTest", message = "loud")

        assertEquals(listOf("loud"), ShadowLog.getLogsForTag("LoggerTest").map { it.msg })
    }
}
