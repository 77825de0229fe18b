/*
 * Boots the SDK: fetches the boot answer from the ConfigModel's URL, stores its log settings and
 * the engine SDK version, creates the SDK instance and tells the host. Any failure throws, for
 * BridgeAPI.wrap to hand on to InitFailureHandler.
 */
package com.solvivo.paymentlinks.core

import android.content.Context
import com.solvivo.paymentlinks.config.BootLog
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.network.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

internal class InitTask(
    private val context: Context,
    private val configModel: ConfigModel,
    private val callback: ICheckoutPurchase
) : () -> Unit {
    override fun invoke() {
        val boot = JSONObject(runBlocking(Dispatchers.IO) { HttpClient.get(configModel.bootUrl) })
        ConfigManager.bootLog = BootLog(boot.optString("severity", "none"), boot.getString("logUrl"))
        ConfigManager.sessionInfo.engineSdkVersion = configModel.engineSdkVersion
        CheckoutSdk.instance = CheckoutSdk(context.applicationContext, callback)
        callback.onInitSuccess()
    }
}
