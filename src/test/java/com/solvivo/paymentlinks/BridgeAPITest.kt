/*
 * Robolectric tests that drive the SDK through BridgeAPI against a local SdkServer. They check
 * boot, settings, plugin registration, opening checkout through CheckoutActivity, return-link
 * routing and the foreground service. Each test resets the SDK's shared state and starts a fresh
 * server, which tearDown stops. Results are read from RecordingCallback, RecordingPlugin and
 * Robolectric's shadows of the application, activity and package manager.
 */
package com.solvivo.paymentlinks

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.constants.SdkError
import com.solvivo.paymentlinks.core.CheckoutSdk
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.support.ForegroundServiceError
import com.solvivo.paymentlinks.support.ForegroundServiceReady
import com.solvivo.paymentlinks.support.ServiceStartResolver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class BridgeAPITest {
    /**
     * Activities started and services bound through this application are recorded on its shadow,
     * where the tests read them back.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: SdkServer
    /**
     * JUnit builds one test-class instance per test, so each test gets its own bridge and
     * callback.
     */
    private val bridge = BridgeAPI()
    private val callback = RecordingCallback()

    @Before
    fun setUp() {
        // resetSdk must run before any init, because CheckoutSdk.instance, bootLog and sessionInfo
        // live in objects that outlive a single test.
        resetSdk()
        // The third argument is expected back as the boot answer's severity, as
        // initBootsAgainstTheServerAndReportsSuccess checks; every URL is read through server.url.
        server = SdkServer("127.0.0.1", 0, "error")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Defaults to the live server's boot path, while the failure tests pass a URL whose server is
     * already stopped; "2022.3.1" is the version getSdkVersion must return.
     */
    private fun init(bootUrl: String = server.url(SdkServer.BOOT_PATH)) {
        bridge.init(app, ConfigModel(bootUrl, "2022.3.1"), callback)
    }

    /** Opens checkout and creates the CheckoutActivity that Android would start for it. */
    private fun openCheckoutActivity(): ActivityController<CheckoutActivity> {
        // nextStartedActivity takes the intent off the queue, so later reads see only newer
        // starts; setup() runs create, start and resume, by the end of which the plugin launch or
        // failure must have happened.
        bridge.openCheckout("purchase-1", "https://pay.example/p/1", "customer-1")
        return Robolectric.buildActivity(CheckoutActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    @Test
    fun initBootsAgainstTheServerAndReportsSuccess() {
        init()

        assertTrue(callback.initSucceeded)
        assertNotNull(CheckoutSdk.instance)
        // The boot answer's severity and log URL must both land in ConfigManager.bootLog.
        assertEquals("error", ConfigManager.bootLog?.severity)
        assertEquals(server.url(SdkServer.LOG_PATH), ConfigManager.bootLog?.logUrl)
    }

    @Test
    fun initAgainstAClosedPortReportsBootInitializationError() {
        // The URL is read before stop, so it names a port with nothing listening and the boot GET
        // fails to connect.
        val closedUrl = server.url(SdkServer.BOOT_PATH)
        server.stop()

        init(closedUrl)

        // The failure must reach the host once as BootInitializationError, with no success
        // callback and no SDK instance created.
        assertEquals(listOf<SdkError>(SdkError.BootInitializationError), callback.initFailures)
        assertFalse(callback.initSucceeded)
        assertNull(CheckoutSdk.instance)
    }

    @Test
    fun aFailureHandlerThatThrowsIsCalledAgainWithUnknownError() {
        val errors = mutableListOf<SdkError>()
        // Delegates every other callback to the shared RecordingCallback and throws only on the
        // first onInitFailure.
        val throwingCallback = object : ICheckoutPurchase by callback {
            override fun onInitFailure(error: SdkError) {
                errors += error
                if (errors.size == 1) throw IllegalStateException("host failed")
            }
        }

        val closedUrl = server.url(SdkServer.BOOT_PATH)
        server.stop()

        bridge.init(app, ConfigModel(closedUrl, "1"), throwingCallback)

        // The bridge must catch the handler's exception and call onInitFailure again with
        // UnknownError; the second call returns normally, so no third call follows.
        assertEquals(listOf(SdkError.BootInitializationError, SdkError.UnknownError), errors)
    }

    @Test
    fun getSdkVersionGivesTheVersionThatInitStored() {
        // Before init nothing is stored, so the result is null; after init it is the ConfigModel's
        // engineSdkVersion.
        assertNull(bridge.getSdkVersion())
        init()
        assertEquals("2022.3.1", bridge.getSdkVersion())
    }

    @Test
    fun registerPluginKeepsPluginsByType() {
        // Before init there is no CheckoutSdk instance to hold plugins, and registerPlugin must
        // return null.
        assertNull(bridge.registerPlugin(RecordingPlugin("plugin_checkout_external")))
        init()

        bridge.registerPlugin(RecordingPlugin("plugin_checkout_external"))
        val types = bridge.registerPlugin(RecordingPlugin("plugin_checkout_chrome_tab"))

        // CheckoutSdk keeps plugins in a LinkedHashMap, so types come back in registration order;
        // registering a type again would replace that plugin without moving its key.
        assertEquals(listOf("plugin_checkout_external", "plugin_checkout_chrome_tab"), types)
    }

    @Test
    fun checkCapabilitiesNeedsAnAppForHttpsLinks() {
        init()
        // Nothing in Robolectric's package manager resolves https links yet, so the check must
        // return false.
        assertEquals(false, bridge.checkCapabilities())

        val browser = ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://")), browser)

        assertEquals(true, bridge.checkCapabilities())
    }

    @Test
    fun settingsBeforeInitReturnTheStoredValueUnchanged() {
        // Before init the setters store nothing and return what the fresh SessionInfo holds: a
        // null browser mode and false flags.
        assertNull(bridge.setBrowserMode("external"))
        assertFalse(bridge.setCheckoutServiceMode(true))
        assertFalse(bridge.setDebugMode(true))
        assertFalse(bridge.setPortraitOrientationLock(true))
        assertNull(ConfigManager.sessionInfo.browserMode)
    }

    @Test
    fun settingsAfterInitAreStored() {
        init()

        // After init each setter writes its value to ConfigManager.sessionInfo and returns it.
        assertEquals("external", bridge.setBrowserMode("external"))
        assertTrue(bridge.setCheckoutServiceMode(true))
        assertTrue(bridge.setDebugMode(true))
        assertTrue(bridge.setPortraitOrientationLock(true))

        val session = ConfigManager.sessionInfo
        assertEquals("external", session.browserMode)
        assertTrue(session.isCheckoutServiceEnabled && session.isDebugEnabled && session.isPortraitLockEnabled)
    }

    @Test
    fun openCheckoutLaunchesThePluginForTheBrowserMode() {
        init()
        val plugin = RecordingPlugin("plugin_checkout_external")
        bridge.registerPlugin(plugin)
        // Browser mode "external" must select the plugin whose type is "plugin_checkout_external".
        bridge.setBrowserMode("external")

        bridge.openCheckout("purchase-1", "https://pay.example/p/1", "customer-1")
        val started = shadowOf(app).nextStartedActivity

        assertEquals(ComponentName(app, CheckoutActivity::class.java), started.component)
        // The start comes from the application context, not from an activity, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("https://pay.example/p/1", started.getStringExtra("checkout_url"))
        assertEquals("external", started.getStringExtra("checkout_browser_mode"))

        // Creating the activity must launch the matching plugin exactly once; single() fails on
        // zero launches or on several.
        Robolectric.buildActivity(CheckoutActivity::class.java, started).setup()

        val bundle = plugin.launches.single()
        assertEquals("https://pay.example/p/1", bundle.getString("plugin_param_url"))
        assertEquals("purchase-1", bundle.getString("plugin_param_purchase_id"))
        assertEquals("external", bundle.getString("plugin_param_browser_mode"))
    }

    @Test
    fun webviewModeLaunchesTheWebviewPluginWithoutTheService() {
        init()
        val plugin = RecordingPlugin("plugin_checkout_webview")
        bridge.registerPlugin(plugin)
        bridge.setBrowserMode("webview")
        // The service is enabled and the permission granted, yet webview mode must not start the
        // service; nextStartedService is null when nothing was started.
        bridge.setCheckoutServiceMode(true)
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE)

        val activity = openCheckoutActivity().get()

        assertEquals(1, plugin.launches.size)
        assertNull(shadowOf(activity).nextStartedService)
    }

    @Test
    fun openCheckoutWithNoPluginReportsBrowserNotAvailable() {
        init()

        // With no plugin registered, the activity must report BrowserDisabledOrNotAvailable once
        // to the host and finish itself.
        val activity = openCheckoutActivity().get()

        assertEquals(listOf<SdkError>(SdkError.BrowserDisabledOrNotAvailable), callback.checkoutFailures)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun openCheckoutWithoutInitReachesTheBridgeCallback() {
        // Without init there is no SDK instance, so the callback is set directly on the bridge,
        // where OpenCheckoutFailureHandler reads it.
        bridge.callback = callback

        bridge.openCheckout("purchase-1", "https://pay.example/p/1", "customer-1")

        // OpenCheckoutTask's checkNotNull throws; the bridge must turn that into UnknownError, and
        // no activity is started.
        assertEquals(listOf<SdkError>(SdkError.UnknownError), callback.checkoutFailures)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun returnLinkReachesThePluginThatLaunched() {
        init()
        // No browser mode is set here, so the null mode must still route to the chrome_tab plugin.
        val plugin = RecordingPlugin("plugin_checkout_chrome_tab")
        bridge.registerPlugin(plugin)
        val controller = openCheckoutActivity()
        val returnLink = Uri.parse("myapp://checkout/done")

        // A VIEW intent delivered to the running activity is the return link: it must reach the
        // plugin's onDeepLinkReceived, and the activity must then finish.
        controller.newIntent(Intent(Intent.ACTION_VIEW, returnLink))
        assertEquals(listOf(returnLink), plugin.deepLinks)
        assertTrue(controller.get().isFinishing)

        // After recreation the saved plugin type still routes the link, and the activity closes.
        val saved = Bundle().also { controller.saveInstanceState(it) }
        // A new activity built only from the saved state and the return-link intent must still
        // find the plugin by its saved type, so the link arrives a second time.
        val recreated = Robolectric.buildActivity(CheckoutActivity::class.java, Intent(Intent.ACTION_VIEW, returnLink))
            .setup(saved).get()
        assertEquals(listOf(returnLink, returnLink), plugin.deepLinks)
        assertTrue(recreated.isFinishing)
    }

    @Test
    fun checkoutServiceIsStartedBoundAndStoppedWithTheActivity() {
        init()
        bridge.registerPlugin(RecordingPlugin("plugin_checkout_chrome_tab"))
        bridge.setCheckoutServiceMode(true)
        // Both conditions are needed: the service mode switched on and FOREGROUND_SERVICE granted.
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE)

        val controller = openCheckoutActivity()
        val activity = shadowOf(controller.get())

        val service = ComponentName(app, CheckoutService::class.java)
        // Creating the activity must start CheckoutService and bind exactly one connection;
        // destroying it must unbind that same connection and stop the service.
        assertEquals(service, activity.nextStartedService.component)
        val connection = shadowOf(app).boundServiceConnections.single()

        controller.destroy()
        assertEquals(listOf(connection), shadowOf(app).unboundServiceConnections)
        assertEquals(service, activity.nextStoppedService.component)

        // The service is then run on its own: startCommand creates the channel and calls
        // startForeground, and the notification must use CHANNEL_ID.
        val started = Robolectric.buildService(CheckoutService::class.java).create().startCommand(0, 1).get()
        val notification = shadowOf(started).lastForegroundNotification
        assertEquals(CheckoutService.CHANNEL_ID, notification.channelId)
    }

    @Test
    fun serviceStartResolverNamesWhatIsMissing() {
        shadowOf(app).denyPermissions(Manifest.permission.FOREGROUND_SERVICE)
        // ServiceStartResolver checks in order: a denied permission gives code 0; once it is
        // granted, the service entry is found; after the service is removed from the package
        // manager, the result is code 1.
        assertEquals(ForegroundServiceError(0), ServiceStartResolver.resolve(app))

        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE)
        assertEquals(ForegroundServiceReady, ServiceStartResolver.resolve(app))

        shadowOf(app.packageManager).removeService(ComponentName(app, CheckoutService::class.java))
        assertEquals(ForegroundServiceError(1), ServiceStartResolver.resolve(app))
    }
}
