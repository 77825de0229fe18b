/*
 * Binding callbacks for CheckoutService that only write a line through Logger; the binder passed
 * to onServiceConnected is not kept.
 */
package com.solvivo.paymentlinks.core

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import com.solvivo.paymentlinks.Logger

/**
 * Keeps CheckoutActivity bound to CheckoutService while the checkout is open.
 */
internal class CheckoutServiceConnection(val context: Context) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        Logger.log(tag = "CheckoutServiceConnection", message = "Checkout service connected: $name")
    }

    /**
     * Android calls this when the bound service's process is lost, not when unbindService is
     * called.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.log(tag = "CheckoutServiceConnection", message = "Checkout service disconnected: $name")
    }
}
